/*
 * Opens commit and update windows, creates workspaces and reloads a dataflow through one shared
 * instance. A working flag allows one action at a time. Each action sets the flag first. Commit
 * and update clear it here only when building their window throws. Reload reads from a client
 * queue file or a URL, chosen by which setter was called.
 */
package com.elnetec.so6.dataflow;

import com.elnetec.so6.dataflow.util.CreateWorkspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;

import org.libresource.so6.core.exec.ui.Commit;
import org.libresource.so6.core.exec.ui.Update;

public class ActionManager {
    /** the main way the get an instance */
    private static ActionManager manager ;
    /** i don't permit to build an other instance by the new call*/
	private ActionManager(){}
	/**
     * @return this singleton
	 */
	public static ActionManager getInstance(){
		// The instance is built on the first call and returned on every later call.
		if (manager == null) manager = new ActionManager();
		return manager;
	}

    private Dataflow dataflow;
    private String uri;
    private String url;
    private ClientIHttpClient client;
    private boolean reloadable = false;

    /**
     * While true, commit, update and connectWorkspace return at once and do nothing.
     */
    private boolean working = false;

    public void startWorking (){
        this.working = true;
    }
    public void stopWorking (){
        this.working = false;
    }

/** public access to actions	 */
	public void commit(String connection){
        if (working) return;
        startWorking();
		try{
			Commit commit = new Commit(connection);
			commit.setStyle(Color.white,Color.decode("#eeeeee"));
			JFrame f = new JFrame("Commit on connection: " + connection);
			f.getContentPane().add(commit,BorderLayout.CENTER);
			// The window is 400 by 215 pixels and centred on screen. Its close button does
			// nothing, so it closes through the WindowCloser given to the panel.
			f.setSize(400,215);
			f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			f.setLocationRelativeTo(null);
			commit.setCloser(new WindowCloser(f));
			f.setVisible(true);
		}catch(Exception xcpt){
				xcpt.printStackTrace();
                stopWorking();
		}
	}
	public void update(String connection){
        if (working) return;
        startWorking();
		try{
			Update update = new Update(connection);
			update.setStyle(Color.white,Color.decode("#eeeeee"));
			JFrame f = new JFrame("Update connection: " + connection);
			f.getContentPane().add(update,BorderLayout.CENTER);
			f.setSize(400,215);
			f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			f.setLocationRelativeTo(null);
			update.setCloser(new WindowCloser(f));
			f.setVisible(true);
		}catch(Exception xcpt){
			xcpt.printStackTrace();
            stopWorking();
		}
	}
	public void connectWorkspace(String synchronizerUri){
        if (working) return;
        startWorking();
		try{
			// The workspace is created with this client class's name as the client type.
			new CreateWorkspace(synchronizerUri,ClientIHttpClient.class.getName());
            // Once the creation is over the flag is cleared, whether reload succeeds or throws.
            reload();
            stopWorking();
		}catch(Exception e){
			e.printStackTrace();
            stopWorking();
		}
	}

    public void setDataflow (Dataflow dataflow){
        this.dataflow = dataflow;
    }
    public void setReloadFromURL(String url){
        // Either setter turns reload on. If both are called, a non-null client wins over the URL.
        this.reloadable = true;
        this.url = url;
    }
    public void setReloadFromClient(ClientIHttpClient client,String uri){
        this.reloadable = true;
        this.client = client;
        this.uri = uri;
    }
    /**
     * Does nothing unless a dataflow is set and a source was given. Load errors go to the caller.
     */
    public void reload () throws Exception {
        if (this.dataflow !=null && this.reloadable){
            if (client != null){
                dataflow.load (new File (client.getNetworkFromQueue(this.uri)));
            } else {
                // Example: after only setReloadFromURL(u), client is still null, so the dataflow
                // is read from a stream opened on u.
                dataflow.load(new URL (this.url).openStream());
            }
        }
    }
}
