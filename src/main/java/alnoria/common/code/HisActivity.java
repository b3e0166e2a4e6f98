/*
 * Activity that adds nothing to DictActivity; onCreate only calls the parent.
 */
package alnoria.common.code;

import android.os.Bundle;

public class HisActivity extends DictActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
}
