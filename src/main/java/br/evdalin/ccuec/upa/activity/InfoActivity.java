/*
 * Shows a help text chosen by the integer extra extra_tipo_info: type 2 shows the map and data
 * text, type 3 the evaluation text, and type 1 or any other value the general application text.
 */
package br.evdalin.ccuec.upa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.evdalin.ccuec.upa.R;

public class InfoActivity extends Activity {

    private Intent intentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info);

        intentData = this.getIntent();
        int tipo = 0;

        try {
            // The extra comes back as an Integer and is parsed through its string form. When the
            // extra is missing, String.valueOf gives "null", the parse throws, and tipo stays 0,
            // which reaches the default case.
            tipo = Integer.valueOf(String.valueOf(intentData.getSerializableExtra("extra_tipo_info")));
        } catch (Exception e) {
        }

        TextView txtInfo = findViewById(R.id.txt_info);
        TextView txtInfo2 = findViewById(R.id.txt_info2);

        switch (tipo) {
            case 1:
                txtInfo2.setText(getString(R.string.lbl_info_aplicacao));
                break;
            case 2:
                txtInfo.setText(getString(R.string.lbl_maps));
                txtInfo2.setText(getString(R.string.lbl_info_dados));
                break;
            case 3:
                txtInfo.setText(getString(R.string.lbl_avaliacao));
                txtInfo2.setText(getString(R.string.lbl_info_avaliacao));
                break;
            default:
                txtInfo2.setText(getString(R.string.lbl_info_aplicacao));
                break;
        }
    }
}
