// Stand-in for the Yixin share SDK's YixinHandlerActivity (a sign-in/share SDK, not rebuilt here):
// a plain Activity that hands onReceiveMessageFromYX a message made from its intent.
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

public abstract class YixinHandlerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onReceiveMessageFromYX(new YXMessage(getIntent().getExtras()));
	}

	public abstract void onReceiveMessageFromYX(YXMessage msg);
}
