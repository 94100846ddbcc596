/*
 * Stand-in for spinerdialog's OnSpinerItemClick (in.galaxyofandroid:spinerdialog), not served by
 * any registry; written from the app's callers (NewAssetActivity, CustomSpinnerDialog).
 */
package in.galaxyofandroid.spinerdialog;

/** Called with the picked item and its position in the dialog's item list. */
public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
