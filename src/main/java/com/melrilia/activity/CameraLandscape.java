package com.melrilia.activity;

public class CameraLandscape extends BaseScreen {
}
