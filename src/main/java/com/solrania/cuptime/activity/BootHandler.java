/*
 * Handles message code 1 by opening the next screen: Main when UserSession.loadDefaultUser returns
 * true for the boot activity, otherwise CreateWelcome. Any other message code is ignored.
 */
package com.solrania.cuptime.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solrania.cuptime.storage.UserSession;

class BootHandler extends Handler
{
        /**
         * The activity serves both as the context passed to loadDefaultUser and as the one that
         * starts the next screen.
         */
        final Boot boot;
        
        BootHandler(Boot boot) {
            this.boot = boot;
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if(UserSession.loadDefaultUser(boot)){
                    	Intent intent = new Intent();
                    	intent.setClass(boot, Main.class); // 设置和第2个Activity建立连接关系
        				boot.startActivity(intent); // 实现跳转
                    }else{
                    	Intent intent = new Intent();
                    	intent.setClass(boot, CreateWelcome.class); // 设置和第2个Activity建立连接关系
        				boot.startActivity(intent); // 实现跳转
                    }
                    break;
                default:
                    break;
            }
        }
    }
