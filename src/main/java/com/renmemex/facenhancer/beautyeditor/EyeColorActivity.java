package com.renmemex.facenhancer.beautyeditor;

import android.app.Activity;

public class EyeColorActivity extends Activity {
}
