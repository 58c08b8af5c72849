/*
 * Contract for setting up base views; BaseActivity implements initBaseView as empty.
 */
package com.fenmefen.jrmobile.interfaces;

public interface IViewInit {
    void initBaseView();
}
