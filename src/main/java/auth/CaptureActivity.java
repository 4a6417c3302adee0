/*
 * Runs one capture by starting the device app named by the action and turning its result into a
 * string for a waiting FactorAuth.Collected. start stores the callback in a static field and
 * launches this activity. onCreate launches the capture app, onActivityResult reads what it
 * returns, and deliver hands the value back and closes the page. A missing app, a cancel or any
 * read failure is delivered as null.
 */
package auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.garvotor.epassbase.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 采集页：启动设备上的相机、录音机或扫码应用取得结果，交回等待的认证后关闭。
 * 人脸为照片 JPEG 的 Base64，声纹为录音的 Base64，二维码为扫到的文字。
 */
public class CaptureActivity extends Activity {
    /**
     * Intent action for external scanner apps; read returns their SCAN_RESULT extra.
     */
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final String EXTRA_ACTION = "action";
    /**
     * 等待结果的采集，同一时间只有一个
     */
    private static FactorAuth.Collected pending;

    static void start(Context context, String action, FactorAuth.Collected done) {
        // Stored before launch; a second start before the first delivers replaces it, and the
        // earlier callback is never called.
        pending = done;
        // NEW_TASK lets callers pass a non-Activity context such as the application context.
        context.startActivity(new Intent(context, CaptureActivity.class)
                .putExtra(EXTRA_ACTION, action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches only on first creation: after a recreation the capture app is already running,
        // and its result still comes back to onActivityResult.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(getIntent().getStringExtra(EXTRA_ACTION)), 1);
            } catch (ActivityNotFoundException e) {
                // No app handles the action, for example no scanner is installed: finish at once
                // and report null, the same as a cancel.
                deliver(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays null on cancel, on missing data or on a read error; the waiting flow treats all of
        // these as a cancel.
        String value = null;
        if (resultCode == RESULT_OK && data != null) {
            try {
                value = read(getIntent().getStringExtra(EXTRA_ACTION), data);
            } catch (Exception e) {
                LogUtil.getInstance().w("采集结果无法读取：" + e);
            }
        }
        deliver(value);
    }

    private String read(String action, Intent data) throws Exception {
        // With no output URI the camera returns a small thumbnail Bitmap in the "data" extra; it
        // is compressed to JPEG at quality 90 and Base64-encoded without line breaks.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
        if (MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(action)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The recorder returns a content URI, and the whole recording is copied into memory 8
            // KB at a time before it is encoded.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
        // Any other action is handled as a scan.
        return data.getStringExtra("SCAN_RESULT");
    }

    private void deliver(String value) {
        // pending is cleared before the callback runs, so a new start made from inside done is
        // kept and one result is never delivered twice.
        FactorAuth.Collected done = pending;
        pending = null;
        finish();
        if (done != null) {
            done.done(value);
        }
    }
}
