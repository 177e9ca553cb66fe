/*
 * Supplies one shared Kotlin Function1 that dismisses the Dialog it receives and returns Unit, for
 * APIs that take dialog callbacks.
 */
package com.syroza.internetofthings.views.login;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// A Dialog dismiss handler
public final class DismissDialogAction extends Lambda implements Function1 {
  public static final DismissDialogAction instance;

  public final void dismiss(Dialog it) {
    it.dismiss();
  }

  @Override
  public Object invoke(Object obj) {
    // Any argument that is not a Dialog throws ClassCastException here.
    dismiss((Dialog) obj);
    return Unit.INSTANCE;
  }

  public DismissDialogAction() {
    super(1);
  }

  static {
    instance = new DismissDialogAction();
  }
}
