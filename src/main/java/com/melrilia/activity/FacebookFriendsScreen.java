package com.melrilia.activity;

public class FacebookFriendsScreen extends BaseScreen {
}
