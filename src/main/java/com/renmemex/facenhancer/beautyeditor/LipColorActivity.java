package com.renmemex.facenhancer.beautyeditor;

import android.app.Activity;

public class LipColorActivity extends Activity {
}
