package com.garsadex.pocket.ui.widget;

import android.view.View;

/**
 * Any click closes the dialog and does nothing else.
 */
class SimpleDialog$1 implements android.view.View.OnClickListener {
   SimpleDialog dialog;

   @Override
   public void onClick(View view) {
      dialog.dismiss();
   }
}
