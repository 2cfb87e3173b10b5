// Stand-in for the maker's text module (com.fennotro.textmodule, not part of this project and not served): the
// editor's text entry screen, opened for result 1929. Its layout is activity_text in src/main/res.
package com.fennotro.textmodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlarel.photoglittereffects.R;

/**
 * Text entry for the editor, prefilled with the "text" extra. Done returns RESULT_OK with every
 * extra it was given and the typed text; back leaves with RESULT_CANCELED.
 */
public class TextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        EditText input = findViewById(R.id.text_input);
        String text = getIntent().getStringExtra("text");
        if (text != null) {
            input.setText(text);
            input.setSelection(text.length());
        }
        findViewById(R.id.text_done).setOnClickListener(v -> {
            Intent result = new Intent();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                result.putExtras(extras);
            }
            result.putExtra("text", input.getText().toString());
            if (!result.hasExtra("gravity")) {
                result.putExtra("gravity", "C");
            }
            if (!result.hasExtra("field_two")) {
                result.putExtra("field_two", "");
            }
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
