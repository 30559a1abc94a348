package com.elrorio.ftpapplet;

class InvokeTask implements Runnable {
    final InvokeTarget owner;

    InvokeTask(InvokeTarget owner) {
        this.owner = owner;
    }

    public void run() {
        InvokeTarget.invoke(owner);
    }
}
