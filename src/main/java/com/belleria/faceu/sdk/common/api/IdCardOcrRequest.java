package com.belleria.faceu.sdk.common.api;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * One side of the card for FaceidAsyncTask: the front sends frontImage and the card portrait
 * faceImage, the back sends backImage.
 */
public class IdCardOcrRequest {
    /** Index = the code parseCommands gives. */
    static final String[] COMMANDS = {"", "detect_front", "recognize_front", "detect_back", "recognize_back"};

    String orderId;
    String commands;
    boolean isLastStep;
    boolean isFront;
    Bitmap frontImage;
    Bitmap faceImage;
    Bitmap backImage;

    /**
     * @param command 1 detect front, 2 recognize front, 3 detect back, 4 recognize back
     */
    public IdCardOcrRequest(String orderId, int command, boolean isLastStep, Bitmap image, Bitmap faceImage) {
        this.orderId = orderId;
        this.commands = COMMANDS[command];
        this.isLastStep = isLastStep;
        this.isFront = command <= 2;
        if (isFront) {
            this.frontImage = image;
            this.faceImage = faceImage;
        } else {
            this.backImage = image;
        }
    }

    /**
     * 1 detect front, 2 recognize front, 3 detect back, 4 recognize back; -1 for anything else.
     */
    public static int parseCommands(String commands) {
        int code = Arrays.asList(COMMANDS).indexOf(commands);
        return code > 0 ? code : -1;
    }

    @Override
    public String toString() {
        return "IdCardOcrRequest{orderId=" + orderId + ", commands=" + commands + ", isLastStep=" + isLastStep + '}';
    }
}
