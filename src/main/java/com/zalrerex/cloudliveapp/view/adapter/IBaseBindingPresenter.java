/*
 * Marker type for presenters set into data-binding item layouts.
 */
package com.zalrerex.cloudliveapp.view.adapter;

public interface IBaseBindingPresenter {
}
