/*
 * Gives subclasses a custom title bar. The two-argument setContentView requests the custom-title
 * window feature, sets the layout, and installs activity_title_common as the title. It then wires
 * the left button to finish, writes the title text and hides the right button.
 */
package com.bradania.app.fragment.ui;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bradania.app.R;

import net.tsz.afinal.FinalActivity;

/**
 * 使用通用标题栏（activity_title_common）的页面：左键关闭，中间是标题，右键不用
 */
public class TitleActivity extends FinalActivity {

	protected void setContentView(int layoutResID, String title) {
		// The platform requires window features to be requested before content is set, or it
		// throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResID);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title_common);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
	}
}
