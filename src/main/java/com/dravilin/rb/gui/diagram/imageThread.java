package com.dravilin.rb.gui.diagram;

import java.awt.Image;
import java.awt.MediaTracker;

/* Scales an image to the requested dimension and, once the image is scaled,
 * returns it to the requesting node.*/
class imageThread extends Thread
{
    private Image image;
    private RBDatasourceNode requester;
    private MediaTracker tracker; //for loading
    private int trackerCount; //id assigned to each image that is loaded
    private int dimension;
    
    public imageThread( Image image, int dimension, RBDatasourceNode requester )
    {
        super();
        this.image = image;
        this.requester = requester;
        this.dimension = dimension;
        // run is called directly instead of start, so scaling happens on the constructing thread
        // and updateImage is called before the constructor returns.
        this.run();
    }
    
    public void run()
    {
        // A null image or a dimension below 1 returns without calling updateImage.
        if ( image == null || dimension < 1 )
        {
            return;
        }
        
        // The result is always square, whatever the source aspect ratio.
        Image result = image.getScaledInstance( dimension,dimension,Image.SCALE_SMOOTH );
        
        if ( tracker == null ) {
            tracker = new MediaTracker( requester );
        }
        
        // The first id is 1, since each instance loads a single image.
        trackerCount++;
        tracker.addImage(result,trackerCount);
        try
        {
            tracker.waitForID(trackerCount);
            tracker.removeImage(result,trackerCount);
        }
        catch (InterruptedException e){
            // The interrupt flag is restored, and the result is still handed over even if it is
            // not fully loaded.
            Thread.currentThread().interrupt();
        }
        
        requester.updateImage(result);
    }
}
