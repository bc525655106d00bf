package com.melrilia.activity;

public class FBLoginPage extends BaseScreen {
}
