// Stand-in for the Baidu TTS SDK's SpeechSynthesizeBag (no registry serves the SDK): a text and the
// id that its listener callbacks carry.
package com.baidu.tts.client;

public class SpeechSynthesizeBag {

    private String text;
    private String utteranceId;

    public void setText(String text) {
        this.text = text;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }
}
