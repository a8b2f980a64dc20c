/*
 * Declares two methods, each with no arguments and no result, that an implementer must supply.
 */
package com.daldeto.yixiang.controller.imp;

public interface ICanPickPhoto
{
    void pickPhotoToMyPath();
    void pickLocalToMyPath();
}
