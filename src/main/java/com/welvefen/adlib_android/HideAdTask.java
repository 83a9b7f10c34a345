/*
 * Thread that hides the shared ad container (4 is View.INVISIBLE) and marks its owner as not
 * showing, ignoring any exception.
 */
package com.welvefen.adlib_android;

class HideAdTask extends Thread
{
    final AdContentView owner;

    HideAdTask(AdContentView adContentView)
    {
        super();
        owner = adContentView;
    }

    @Override
    public void run()
    {
        try
        {
            AdContentView.container.setVisibility(4);
            AdContentView.setShowing(owner, false);
        }
        catch(Exception e) { }
    }
}
