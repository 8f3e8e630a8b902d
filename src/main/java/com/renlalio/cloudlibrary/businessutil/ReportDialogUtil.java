/*
 * Shows the report text in a dialog with three buttons. Copy puts the whole text on the clipboard
 * and confirms with a toast. Rebuild hands control back through the caller's listener. Cancel only
 * closes the dialog. Each button also dismisses the dialog, as AlertDialog buttons do.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.renlalio.res.R;

/**
 * The measuring report's dialog: copy the report, or build it again from the rooms.
 */
public class ReportDialogUtil {

	public static void showReportDialog(final Context context, final String report,
										final View.OnClickListener onRebuild) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.common_measure_report)
				.setMessage(report)
				.setPositiveButton(R.string.common_copy, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager clipboard = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// "report" is only the clip's label; the clip's text is the full report
						// string.
						clipboard.setPrimaryClip(ClipData.newPlainText("report", report));
						Toast.makeText(context, R.string.common_copied, Toast.LENGTH_SHORT).show();
					}
				})
				.setNeutralButton(R.string.common_rebuild, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is called with a null view, so onRebuild must not rely on
						// its argument, and it must be non-null when this button is pressed.
						onRebuild.onClick(null);
					}
				})
				.setNegativeButton(R.string.common_cancel, null)
				.show();
	}
}
