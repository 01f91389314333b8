// Stand-in for the QuickBlox SDK: incoming messages manager (declared by the app, not used).
package com.quickblox.chat;

public class QBIncomingMessagesManager {
}
