// Stand-in for the sticker view library's flip icon event (named e_2 by both editors): releasing
// the icon flips the selected sticker horizontally.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class e_2 implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker();
    }
}
