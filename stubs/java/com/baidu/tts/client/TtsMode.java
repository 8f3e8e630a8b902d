// Stand-in for the Baidu TTS SDK's TtsMode (no registry serves the SDK): offline, online or mixed
// synthesis.
package com.baidu.tts.client;

public enum TtsMode {
    /**
     * Only MIX is defined here; the SDK's enum also has ONLINE.
     */
    MIX
}
