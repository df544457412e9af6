// Stand-in for YSDK: a player's relation data, which the plug-in does not read.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
