/*
 * Holds the inputs of one liveness step. The setters fill it and FaceidAsyncTask reads it: it
 * signs and sends orderId, commands and isLastStep, adds id_no and name when both are non-empty,
 * and uploads livenessImage as live_image.
 */
package com.belleria.faceu.sdk.common.api;

import android.graphics.Bitmap;

public class LivenessRequest {
	String orderId;
	String commands;
	boolean isLastStep;
	Bitmap faceImage = null;
	Bitmap livenessImage = null;
	Bitmap[] actionImage = null;

	int faceImageType;
	/**
	 * id_no and name go into the request only when both are non-empty, so setting just one of them
	 * sends neither.
	 */
	String id_no;
	String name;

	/**
	 * 订单号
	 */
	public void setOrderId(String orderId){
		this.orderId = orderId;
	}

	/**
	 * 设置请求指令
	 */
	public void setCommands(String commands) {
		this.commands = commands;
	}

	public void setFaceImage(Bitmap faceImage) {
		this.faceImage = faceImage;
	}

	public void setFaceImageType(int faceImageType) {
		this.faceImageType = faceImageType;
	}

	/**
	 * 活体图像，作为live_image上传
	 */
	public void setLivenessImage(Bitmap livenessImage) {
		this.livenessImage = livenessImage;
	}

	/**
	 * 是否最后一个执行指令
	 */
	public void setLastStep(boolean lastStep) {
		isLastStep = lastStep;
	}

	/**
	 * 设置动作图像
	 */
	public void setActionImage(Bitmap[] actionImage){
		this.actionImage = actionImage;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getCommands() {
		return commands;
	}

	public Bitmap getFaceImage() {
		return faceImage;
	}

	public int getFaceImageType() {
		return faceImageType;
	}

	public Bitmap getLivenessImage() {
		return livenessImage;
	}

	public Bitmap[] getActionImage() {
		return actionImage;
	}

	public String getId_no() {
		return id_no;
	}

	public void setId_no(String id_no) {
		this.id_no = id_no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLastStep() {
		return isLastStep;
	}

	@Override
	public String toString() {
		return "LivenessRequest{" +
				"orderId=" + orderId +
				", commands=" + commands +
				", isLastStep=" + (isLastStep ? "true" : "false") +
				'}';
	}
}
