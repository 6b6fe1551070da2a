/*
 * Sets the layout, then builds a closed five-vertex Path and hands it to the ShapeView together
 * with the two size arguments 200 and 200.
 */
package com.garsadex.pockettest.activity;

import android.app.Activity;
import android.graphics.Path;
import android.os.Bundle;

import com.garsadex.pocket.uin.widget.shape.ShapeView;
import com.garsadex.procuratorate.R;

public class TestShapeViewActivity extends Activity {
	
	private ShapeView shapeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_shapeview);
		
		Path p = new Path();
		p.moveTo(0, 0);
		p.lineTo(20, 20);
		// This vertex reaches y = 600, beyond the 200 by 200 values passed with the path below.
		p.lineTo(160, 600);
		p.lineTo(200, 120);
		p.lineTo(100, 160);
		p.close();
		
		// The lookup works only because setContentView has already inflated the layout.
		shapeView = (ShapeView) findViewById(R.id.sv);
		shapeView.setPath(p, 200, 200);
	}

}
