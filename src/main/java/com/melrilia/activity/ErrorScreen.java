package com.melrilia.activity;

public class ErrorScreen extends BaseScreen {
}
