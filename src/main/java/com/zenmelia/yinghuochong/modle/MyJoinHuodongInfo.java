package com.zenmelia.yinghuochong.modle;

/**
 * An activity row of the user's joined list: the same fields as a created one.
 */
public class MyJoinHuodongInfo extends MyCreatedHuodongInfo {
}
