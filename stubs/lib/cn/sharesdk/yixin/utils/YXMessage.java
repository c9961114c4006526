// Stand-in for the Yixin share SDK's YXMessage (a sign-in/share SDK, not rebuilt here): the
// message that an incoming intent carries.
package cn.sharesdk.yixin.utils;

import android.os.Bundle;

public class YXMessage {
	public final Bundle extras;

	public YXMessage(Bundle extras) {
		this.extras = extras;
	}
}
