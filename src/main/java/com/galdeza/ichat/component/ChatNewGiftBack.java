/*
 * Callback contract for handing a chosen NewGiftBean back to its listener.
 */
package com.galdeza.ichat.component;

import com.galdeza.ichat.bean.NewGiftBean;

public interface ChatNewGiftBack {
    void newGiftIdBack(NewGiftBean newGiftBean);
}
