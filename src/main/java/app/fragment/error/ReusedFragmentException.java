/*
 * Reports an attempt to reuse a fragment under an earlier ID. The message holds the fragment's
 * toString and that ID, for example "Attempting to reuse fragment F with previous ID abc".
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class ReusedFragmentException extends FragmentException {
  public ReusedFragmentException(Fragment fragment, String previousFragmentId) {
    super(fragment, message(fragment, previousFragmentId));
  }

  // Checks the arguments and builds the message before the superclass constructor runs.
  private static String message(Fragment fragment, String previousFragmentId) {
    Intrinsics.checkNotNullParameter(fragment, "fragment");
    Intrinsics.checkNotNullParameter(previousFragmentId, "previousFragmentId");
    return "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId;
  }
}
