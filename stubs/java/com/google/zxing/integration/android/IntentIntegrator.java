// Stands in for com.google.zxing.integration.android.IntentIntegrator, the scan launcher of the zxing Android integration, which is not on this build's class path.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;
import java.util.Collections;

/**
 * Builds the intent of the barcode scanner's public intent protocol (action
 * com.google.zxing.client.android.SCAN). The caller starts it for a result; the scanner answers
 * with the decoded text in the "SCAN_RESULT" extra, which the callers read themselves.
 */
public class IntentIntegrator {

    public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");

    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    private final Activity activity;
    private Collection<String> desiredBarcodeFormats;
    private String prompt;
    private int cameraId = -1;
    private long resultDisplayDuration = -1;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void setDesiredBarcodeFormats(Collection<String> desiredBarcodeFormats) {
        this.desiredBarcodeFormats = desiredBarcodeFormats;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * How long the scanner shows the decoded result before it returns, in milliseconds.
     */
    public void setResultDisplayDuration(long ms) {
        this.resultDisplayDuration = ms;
    }

    /**
     * Only the settings that were made are put as extras; the scanner uses its own defaults for
     * the others.
     */
    public Intent createScanIntent() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (desiredBarcodeFormats != null) {
            StringBuilder formats = new StringBuilder();
            for (String format : desiredBarcodeFormats) {
                if (formats.length() > 0)
                    formats.append(',');
                formats.append(format);
            }
            intent.putExtra("SCAN_FORMATS", formats.toString());
        }
        if (prompt != null)
            intent.putExtra("PROMPT_MESSAGE", prompt);
        if (cameraId >= 0)
            intent.putExtra("SCAN_CAMERA_ID", cameraId);
        if (resultDisplayDuration >= 0)
            intent.putExtra("RESULT_DISPLAY_DURATION_MS", resultDisplayDuration);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
