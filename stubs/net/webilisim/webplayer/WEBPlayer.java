// Stand-in for the WEBPlayer library: Jiaozi's video player (cn.jzvd, served) does the work.
package net.webilisim.webplayer;

import android.content.Context;
import android.util.AttributeSet;
import cn.jzvd.JzvdStd;

public class WEBPlayer extends JzvdStd {
    public WEBPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
