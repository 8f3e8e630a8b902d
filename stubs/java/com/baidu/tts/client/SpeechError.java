// Stand-in for the Baidu TTS SDK's SpeechError (no registry serves the SDK): what failed in a
// synthesis.
package com.baidu.tts.client;

public class SpeechError {

    public int code;
    public String description;
}
