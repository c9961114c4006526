/*
 * Takes messages sent back from Yixin through the ShareSDK handler and does nothing with them.
 */
package com.lorbenix.lexing.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {

    @Override
    public void onReceiveMessageFromYX(YXMessage msg) {

    }
}
