package com.branolix.poomc.bean;

import java.io.Serializable;

/** The signed-in worker's profile from app.member/getMemberInfo; the screens read none of its fields. */
public class ControllerUserInfo implements Serializable {
}
