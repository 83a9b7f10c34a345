/*
 * Thread that makes the shared ad container visible (0 is View.VISIBLE), ignoring any exception.
 */
package com.welvefen.adlib_android;

class ShowAdTask extends Thread
{
    final AdContentView owner;

    ShowAdTask(AdContentView adContentView)
    {
        super();
        owner = adContentView;
    }

    @Override
    public void run()
    {
        try
        {
            AdContentView.container.setVisibility(0);
        }
        catch(Exception e) { }
    }
}
