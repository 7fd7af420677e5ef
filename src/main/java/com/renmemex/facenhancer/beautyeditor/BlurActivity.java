package com.renmemex.facenhancer.beautyeditor;

import android.app.Activity;

public class BlurActivity extends Activity {
}
