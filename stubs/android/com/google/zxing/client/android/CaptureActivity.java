/*
 * Stand-in for the ZXing barcode scanner's capture screen (the camera is not rebuilt here): the
 * scanned code is typed into the text field, and the button hands it on as the scan's result.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class CaptureActivity extends Activity {

  public static Result lastResult;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    final EditText code = new EditText(this);
    code.setId(android.R.id.edit);
    code.setHint("바코드");
    Button done = new Button(this);
    done.setId(android.R.id.button1);
    done.setText("확인");
    done.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        lastResult = new Result(code.getText().toString(), null, null, BarcodeFormat.QR_CODE);
        finish();
      }
    });
    layout.addView(code);
    layout.addView(done);
    setContentView(layout);
  }
}
