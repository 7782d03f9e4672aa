/*
 * Base class for fragment misuse errors; it keeps the offending fragment with the message and
 * rejects a null fragment.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class FragmentException extends RuntimeException {
  public final Fragment fragment;

  public FragmentException(Fragment fragment, String message) {
    super(message);
    Intrinsics.checkNotNullParameter(fragment, "fragment");
    this.fragment = fragment;
  }
}
