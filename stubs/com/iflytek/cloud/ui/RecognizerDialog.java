// STAND-IN, not the real iFlytek MSC SDK. There is no speech recognition: this is a plain
// AlertDialog titled "语音输入(文字)" with a text field (id android.R.id.edit) where the user TYPES
// the words, and an OK button. On OK the trimmed text goes to the listener once, as
// onResult(new RecognizerResult(json), true) with json {"ws":[{"cw":[{"w":"<text>"}]}]} (one ws
// entry for the whole text); empty text, like silence, gives an empty result string. Back/cancel
// calls nothing.
// The InitListener given to the constructor is told ErrorCode.SUCCESS on the main looper.
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends AlertDialog {

    private final Map<String, String> parameters = new HashMap<String, String>();
    private final EditText input;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        setTitle("语音输入(文字)");
        input = new EditText(context);
        input.setId(android.R.id.edit);
        input.setSingleLine(true);
        input.setHint("输入要说的话，如：回家");
        setView(input);
        setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deliver(input.getText().toString().trim());
            }
        });
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void setListener(RecognizerDialogListener recognizerDialogListener) {
        listener = recognizerDialogListener;
    }

    private void deliver(String text) {
        // Read once: the app's onResult sets the listener to null while it runs.
        RecognizerDialogListener target = listener;
        if (target == null) {
            return;
        }
        if (text.isEmpty()) {
            target.onResult(new RecognizerResult(""), true);
            return;
        }
        JsonObject word = new JsonObject();
        word.addProperty("w", text);
        JsonArray cw = new JsonArray();
        cw.add(word);
        JsonObject entry = new JsonObject();
        entry.add("cw", cw);
        JsonArray ws = new JsonArray();
        ws.add(entry);
        JsonObject json = new JsonObject();
        json.add("ws", ws);
        target.onResult(new RecognizerResult(json.toString()), true);
    }
}
