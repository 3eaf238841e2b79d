// Stand-in for vivo's push SDK: the answer to turning push on or off (0 means success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
