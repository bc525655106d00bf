package com.melrilia.activity;

public class MyProfileScreen extends BaseScreen {
}
