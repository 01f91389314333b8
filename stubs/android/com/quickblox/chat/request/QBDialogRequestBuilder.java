// Stand-in for the QuickBlox SDK: changes to a group dialog (name, occupants to add or remove).
package com.quickblox.chat.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QBDialogRequestBuilder {

    private String name;
    private final List<Integer> usersToAdd = new ArrayList<>();
    private final List<Integer> usersToRemove = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void addUsers(Integer... userIds) {
        usersToAdd.addAll(Arrays.asList(userIds));
    }

    public void removeUsers(Integer... userIds) {
        usersToRemove.addAll(Arrays.asList(userIds));
    }

    public String getName() {
        return name;
    }

    public List<Integer> getUsersToAdd() {
        return usersToAdd;
    }

    public List<Integer> getUsersToRemove() {
        return usersToRemove;
    }
}
