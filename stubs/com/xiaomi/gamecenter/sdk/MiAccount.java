// Stand-in for the game center SDK's signed-in account, which can't be had here.
package com.xiaomi.gamecenter.sdk;

public class MiAccount {
}
