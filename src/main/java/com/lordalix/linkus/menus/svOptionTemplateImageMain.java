package com.lordalix.linkus.menus;

import com.lordalix.linkus.R;

/**
 * Menu of thirteen image buttons in rows under the headers txtheader1 to txtheader4.
 */
public class svOptionTemplateImageMain extends svOptionTemplateImage {

    @Override
    protected int getTemplateLayout() {
        return R.layout.sv_layout_option_template_image_main;
    }
}
