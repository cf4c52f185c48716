/*
 * Mirrors nested JSON for a speech-recognition result: a list ws of Words, each holding a list cw
 * of CWord entries with a string w, exposed only through getters.
 */
package com.socket.scsfamily.common.entity;

import java.util.List;

/**
 * 语音识别结果(JSON)
 */
public class VoiceBean {

    private List<Words> ws;

    public List<Words> getWs() {
        return ws;
    }

    public static class Words {

        private List<CWord> cw;

        public List<CWord> getCw() {
            return cw;
        }

        public static class CWord {

            private String w;

            public String getW() {
                return w;
            }
        }
    }
}
