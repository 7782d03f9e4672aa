package app.fragment.error;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class InvalidContainerException extends FragmentException {
  // Builds the message before the superclass constructor runs.
  private static String message(Fragment fragment, ViewGroup container, int kind) {
    // A kind of 1 reports a container that is not a FragmentContainerView, and that
    // container must be non-null. Any other value reports a <fragment> tag use, and the container
    // is left unchecked.
    if (kind == 1) {
      Intrinsics.checkNotNullParameter(container, "container");
      return "Attempting to add fragment " + fragment + " to container " + container + " which is not a FragmentContainerView";
    }
    return "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + container;
  }

  public InvalidContainerException(Fragment fragment, ViewGroup container, int kind) {
    super(fragment, message(fragment, container, kind));
  }
}
