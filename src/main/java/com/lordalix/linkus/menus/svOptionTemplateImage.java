package com.lordalix.linkus.menus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lordalix.linkus.R;

/**
 * Menu of up to ten image buttons. Each button calls onStockMainClick, which the menu defines, and
 * shows only once setButtonText names it.
 */
public class svOptionTemplateImage extends Activity {

    private static final int[] gButtonIds = {R.id.btn_option_template_1, R.id.btn_option_template_2,
            R.id.btn_option_template_3, R.id.btn_option_template_4, R.id.btn_option_template_5,
            R.id.btn_option_template_6, R.id.btn_option_template_7, R.id.btn_option_template_8,
            R.id.btn_option_template_9, R.id.btn_option_template_10, R.id.btn_option_template_11,
            R.id.btn_option_template_12, R.id.btn_option_template_13};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getTemplateLayout());
    }

    protected int getTemplateLayout() {
        return R.layout.sv_layout_option_template_image;
    }

    /** Shows button number buttonNumber with the text under the icon; a disabled one does nothing when tapped. */
    public void setButtonText(int buttonNumber, String text, boolean enabled, int drawable) {
        Button lButton = findViewById(gButtonIds[buttonNumber - 1]);
        lButton.setText(text);
        lButton.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        lButton.setEnabled(enabled);
        lButton.setVisibility(View.VISIBLE);
    }
}
