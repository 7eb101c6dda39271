/*
 * Shows or edits a single tip text and returns the edited text to the caller. The "type" extra
 * picks the mode: "show" displays the text read-only, "modify" prefills it for editing, and any
 * other value starts blank. Confirming returns the text in a RESULT_OK intent under "text".
 */
package health.linktop.wtb.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenleto.DemoApplication;
import com.sl.notice.util.ToastUtils;

import health.linktop.wtb.R;

public class AddNewTipsActivity extends Activity {
    
    private String type;
    private String text;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_tips);
        
        DemoApplication.getInstance().activities.add(this);
        
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        text = intent.getStringExtra("text");
        mEditText = (EditText) findViewById(R.id.editText1);
        if("show".equals(type)) {
            mEditText.setEnabled(false);
            mEditText.setText(text);
        }else if("modify".equals(type)) {
            mEditText.setText(text);
        }
        
        ImageView imgsure = (ImageView) findViewById(R.id.imageView2);
        ImageView imgback = (ImageView) findViewById(R.id.imageView1);
        // Back finishes without setResult, so the caller receives RESULT_CANCELED.
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgsure.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String text = mEditText.getText().toString();
                // In show mode nothing is returned, and confirm simply closes the screen.
                if(!"show".equals(type)){
                    // Empty input shows a toast and returns before finish, so the screen stays
                    // open for more typing.
                    if(!"".equals(text)&&text!=null){
                        Intent intent = new Intent();
                        intent.putExtra("text", text);
                        setResult(RESULT_OK, intent);
                    }else{
                        ToastUtils.showToast(AddNewTipsActivity.this, 
                                getResources().getString(R.string.tipstoastnul));
                        return;
                    }
                }
                finish();
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_new_tips, menu);
        return true;
    }

}
