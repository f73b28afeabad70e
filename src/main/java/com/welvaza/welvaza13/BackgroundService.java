/*
 * Runs device backup, restore, deletion and sync jobs on the IntentService worker thread, choosing
 * the job from the OPERATION int extra of each intent. A bound client reaches the running instance
 * through LocalBinder, polls getStatus, getCurrentOperation and the step and progress counters
 * that jobs update as they go, and may call setCancel to stop the current job. Backup, restore and
 * delete each call syncIfNeed first and do nothing unless the sync status is IN_SYNC afterwards.
 * Remote work goes through one lazily built DSApi, initialized with the configured address and
 * port before each call.
 */
package com.welvaza.welvaza13;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Log;

import com.welvaza.android.DSApi;
import com.welvaza.welvaza13.data.DeleteItemInfo;
import com.welvaza.welvaza13.data.RestoreItemInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class BackgroundService extends IntentService implements StatusListerner
{		
	/**
	 * Values of the EXTRA_OPERATION extra; a bundle without that key reads as 0, OPERATION_NONE,
	 * and the intent does nothing.
	 */
	public static final int	 OPERATION_NONE		= 0;
	public static final int	 OPERATION_BACKUP	= 1;
	public static final int	 OPERATION_RESTORE	= 2;
	public static final int	 OPERATION_DELETE	= 3;
	public static final int	 OPERATION_SYNC		= 4;
	
	public static final String EXTRA_OPERATION = "OPERATION";	
	public static final String EXTRA_GENERATIONS = "GENERATIONS";	
	public static final String EXTRA_SELECTED_ITEMS = "SELECTED_ITEMS";
	/**
	 * Used as the whole key of the DeleteItemInfo list that delete reads; no type suffix is
	 * appended to it anywhere here.
	 */
	public static final String EXTRA_DEL_GENERATIONS = "DEL_GENERATIONS_TYPE_";
	
	/**
	 * DateFormat pattern for the time that setStatus puts in front of each status message.
	 */
	private static final String FMT = "EEEE, MMMM dd, yyyy h:mmaa";	
	
	/**
	 * Set by onHandleIntent for the length of one job and reset to OPERATION_NONE afterwards, so
	 * pollers see which job is running.
	 */
	private int	currOperation = OPERATION_NONE;

	/**
	 * Each job sets the total to 1 and progress to 0, increments progress while it works and
	 * finally assigns the total to progress, so a poller sees progress equal to total once a job
	 * ends normally.
	 */
	private int	currOpTotalSteps = 0;
	private int	currOpProgress	 = 0;
	
	/**
	 * Long-lived serializers used only by restoreData, which takes the first one whose
	 * getBackupItem() equals a restored item's type; backup builds fresh serializers instead.
	 */
	private Vector<DataSerializer> data			= new Vector<DataSerializer>();

	
	public int getCurrentOperation()
	{
		return currOperation;		
	}
	
	public int getCurrOpTotalSteps()
	{
		return (currOpTotalSteps);
	}

	public int getCurrOpProgress()
	{
		return (currOpProgress);
	}
	
	private String	 currStatus	 = "";
	private DSApi	 dsApi=null;
	/**
	 * Volatile because setCancel can run on a thread other than the worker that polls it; each job
	 * clears the flag when it acts on it, so one cancel stops only one job.
	 */
	private volatile boolean	 isCancelled = false;

	public String getStatus()
	{
		return (currStatus);
	}
	
	public void setCancel()
	{
		isCancelled=true;
	}
	
	@Override
	public void setStatus(String s)
	{
		// Prefixes the message with the current time formatted by FMT and a colon, replacing the
		// previous status; earlier messages are not kept.
		Date d = Calendar.getInstance().getTime();
		StringBuilder sb = new StringBuilder();
		CharSequence sd = DateFormat.format(FMT, d);
		sb.append(sd).append(": ").append(s);
		currStatus = sb.toString();
	}

	//IBinder interface implementation
	private final IBinder binder = new LocalBinder();
	
	/**
	 * Returned from onBind so a local client can call getService() and use this instance directly.
	 */
	public class LocalBinder extends Binder
	{
		BackgroundService getService()
		{
			return BackgroundService.this;
		}
	}
	
	public BackgroundService()
	{
		super("BackgroundService");
		
		// Fourteen serializers are listed; ImagesData and VideosData, which addBackupItems can
		// create, are not, so restore items are matched only against these.
		data.add(new AlarmData());
		data.add(new BrowserData());
	    data.add(new CallLogsData());
	    data.add(new ContactsData());
	    data.add(new PlaylistData());
	    data.add(new SettingsData());
	    data.add(new UserDictionaryData());
	    data.add(new UserAppsData());	    
	    data.add(new SDCardFilesData());	    
	    data.add(new SMSData());
	    data.add(new MMSData());
	    data.add(new MusicFilesData());
	    data.add(new CalendarData());
	    data.add(new launcherData());	    
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
	
	@Override 
	protected void onHandleIntent(Intent intent)
	{
		// IntentService hands intents over one at a time on its worker thread; the lock on this
		// instance is held for the whole job.
		synchronized(this)
		{
			try
			{
				Bundle bundle = intent.getExtras();
				if(bundle==null)
					return;
				int operation = bundle.getInt(EXTRA_OPERATION);
				
				switch(operation)
				{
				case OPERATION_NONE:
					break;
				case OPERATION_BACKUP:
				{
					currOperation = OPERATION_BACKUP;
					AppSettings.ACTIVITY_TYPE = AppSettings.ACTIVITY_TYPE_BACKUP;	
					backupData(this);
					break;
				}
				case OPERATION_SYNC:
				{
					
					currOperation = OPERATION_SYNC;
					AppSettings.ACTIVITY_TYPE = AppSettings.ACTIVITY_TYPE_SYNC;	
					sync();
					break;
				}
				case OPERATION_RESTORE:
				{
					currOperation = OPERATION_RESTORE;
					AppSettings.ACTIVITY_TYPE = AppSettings.ACTIVITY_TYPE_RESTORE;							
					ArrayList<RestoreItemInfo> selectedItems = bundle.getParcelableArrayList(EXTRA_SELECTED_ITEMS);				
					restoreData(this, selectedItems);
					break;
				}
				case OPERATION_DELETE:
				{
					currOperation = OPERATION_DELETE;
					AppSettings.ACTIVITY_TYPE = AppSettings.ACTIVITY_TYPE_DELETE;					
					delete(this,bundle);
					break;				
				}				
				}
			}
			catch(Exception ex)
			{
				Log.e("BackgroundService", "onHandleIntent failed", ex);
			}
			
			// Runs after normal completion and after any exception caught above, so
			// getCurrentOperation reports none between jobs.
			currOperation = OPERATION_NONE;
		}	
	}
	
	private DSApi getDSApi()
	{
		if(dsApi==null)
		{
			// Created on first use and reused by every later job; this service is passed for both
			// constructor arguments.
			dsApi = new DSApi(this,this);
		}
		return dsApi;
	}
	
	private void sync()
	{		
		AppSettings.addLogs(DSActivityLog.TYPE_SYNC, 852017);
		try
		{	
			if(getDSApi().initialize(AppSettings.IP_ADDRESS,AppSettings.PORT,false))
			{	
				getDSApi().syncDir();				
			}			
			// Short pause after the sync attempt; any exception from initialize, syncDir or the
			// sleep is swallowed, so a failed sync shows only through the sync status.
			Thread.sleep(200);	
		}
		catch(Exception ex)
		{
			
		}
	}
	
	private boolean syncIfNeed()
	{
		// Rereads the status after sync(), so callers proceed only when sync actually reached
		// IN_SYNC, not merely when it was attempted.
		if (AppSettings.getSYNCStatus() != AppSettings.IN_SYNC)
		{
			sync();		
		}
		return (AppSettings.getSYNCStatus() == AppSettings.IN_SYNC);
	}
	
	private void delete(ContextWrapper cw,Bundle bundle)
	{
		if (syncIfNeed())
		{		
			try
			{			
				currOpTotalSteps = 1;
				currOpProgress = 0;
				
				Vector<DeleteData> allData = new Vector<DeleteData>();
				ArrayList<String> arCtypes = new ArrayList<String>();
				ArrayList<DeleteItemInfo> alItemsInfo;
				
				String DEL_ITEMS = EXTRA_DEL_GENERATIONS;
				alItemsInfo = bundle.getParcelableArrayList(DEL_ITEMS);
				// A missing or empty list leaves allData empty, which leads to the no-generation
				// status below instead of a server call.
				if(alItemsInfo != null && alItemsInfo.size()>0)
				{
					for(int j = 0; j < alItemsInfo.size(); j++)
					{
						DeleteItemInfo dii = alItemsInfo.get(j);
						DeleteData dd = new DeleteData();
						dd.type = dii.getType();
						dd.dirID = dii.getDirId();
						dd.fileID = dii.getFileId();
						dd.genIDs = dii.getGenId();
						allData.add(dd);
					}
				}
				currOpProgress++;	

				// Cancellation is checked once, after the list is built; a cancel arriving later
				// does not stop deleteFile.
				if (isCancelled)
				{
					isCancelled = false;
					setStatus("user stoped delete .");				
					AppSettings.addErrLogs(DSActivityLog.TYPE_DELETE, 917537, "");
				}
				else
				{
					if(allData.size()>0)
					{					
						// In local-backup mode nothing is sent to the server, yet progress still
						// completes.
						if (!AppSettings.LOCAL_BACKUP)
						{
							AppSettings.addLogs(DSActivityLog.TYPE_DELETE, 852001);	
							if(getDSApi().initialize(AppSettings.IP_ADDRESS,AppSettings.PORT, false))
							{	
								getDSApi().deleteFile(allData);
							}
								
							Thread.sleep(200);
						}						
						currOpProgress++;
						currOpProgress = currOpTotalSteps;
					}
					else
					{
						String strValue="No generation to delete!";									
	
						setStatus(strValue.toLowerCase());
						Thread.sleep(200);
					}				
				}
				
			}
			catch (Exception ex)
			{
				Log.e("BackgroundService", "delete failed", ex);
				setStatus("delete data failed.");
			};			
		}

	}
	
	private void backupData(ContextWrapper cw)
	{
		if(syncIfNeed())
		{
			AppSettings.addLogs(DSActivityLog.TYPE_BACKUP, 851969);		
			setStatus("reading backup data ...");
			currOpTotalSteps = 1;
			currOpProgress = 0;	
			try
			{
				Thread.sleep(100);
			}
			catch(Exception e){}			
			// Filled from the user's edit selection, not from the data field, so each backup run
			// works on new serializer objects.
			Vector<DataSerializer> vtrBackup = new Vector<DataSerializer>();
			
			Vector<BackupItemsInfo> vItems = AppSettings.getEditSelectionList();
			if(vItems.size() != 0)
			{
				for(int k = 0;k < vItems.size(); k++)
				{
					addBackupItems(vItems.get(k).ItemID,vtrBackup);	
				}	
			}
			
			Vector<BackupData> allData = new Vector<BackupData>();			
			for(int i=0;i<vtrBackup.size();i++)
			{
				DataSerializer ds = vtrBackup.elementAt(i);				
				try
				{
					// Cancelling returns after MainScreen's poll has shown the status. Data already
					// read is not uploaded and no generations are pruned.
					if (isCancelled)
					{
						isCancelled = false;		
						setStatus("user stoped backup .");
						AppSettings.addErrLogs(917505, "");					
						try{Thread.sleep(200);}catch(Exception e){}
						return;
					}
					else
					{
						BackupData bd = new BackupData();
	
						bd.type = ds.getBackupItem();						
						String strMsg = "read out " + AppSettings.DATATYPE_NAMES[bd.type] + "...";
						setStatus(strMsg.toLowerCase());	
	
						// Only serializers whose backup succeeds add signatures and file names to
						// the upload; a failure is logged and the loop goes on to the next type.
						if(ds.backup(cw))
						{							
							bd.signatures = ds.getSignatures();
							bd.fileNames = ds.getDataFilesName();

							allData.add(bd);
						}		
						else
						{
							strMsg = "Could not read out " + AppSettings.DATATYPE_NAMES[bd.type]
									+ " data to temporay files from current device";
							
							setStatus(strMsg.toLowerCase());	
																			
							AppSettings.addErrLogs(917506, strMsg);
						}	
					}
				}	
				catch (Exception ex)
				{		
					Log.e("BackgroundService", "backupData failed", ex);
					String strMsg = "backup " + AppSettings.DATATYPE_NAMES[ds.getBackupItem()]
							+ " error occurs.";

					setStatus(strMsg);	
					AppSettings.addErrLogs(786434, ex.toString());
				}	
				
				// Advanced once per selected type whether it succeeded, failed or threw.
				currOpProgress++;					
			}
			
			// Stays -1 when nothing was read, in local-backup mode or when initialize fails, and
			// then the pruning below is skipped.
			int iRtn = -1;
			if(allData.size() > 0)
			{		
				if(!AppSettings.LOCAL_BACKUP)
		        {	
					if(getDSApi().initialize(AppSettings.IP_ADDRESS,AppSettings.PORT,false))
					{							
						iRtn = getDSApi().backupFile(allData);	
					}
		        }
				
				currOpProgress++;
			}
			else
			{
				setStatus("no data backed up.");
			}	
		
			try
			{
				Thread.sleep(200);
			}	
			catch(Exception e){}
				
			currOpProgress = currOpTotalSteps;
			// Old generations are pruned only after backupFile returned a non-negative result.
			if(iRtn>=0)
			{
				deleteExtraGenerations(vItems);			
			}
			try
			{
				Thread.sleep(1000);
			}
			catch(Exception e){}		
		}
	}
	
	/**
	 * Gathers, for each selected type, the generations AppSettings lists beyond the MaxGens limit
	 * and deletes them all in one deleteFile call.
	 */
	private void deleteExtraGenerations(Vector<BackupItemsInfo> vItems)
	{
		currOpTotalSteps = 1;
		currOpProgress = 0;	
		try
		{			
			int maxGens =AppSettings.DEFAULT_MAX_GEN;

			String strValue = AppSettings.getConfigInfo("MaxGens");

			// An empty setting keeps DEFAULT_MAX_GEN; a non-numeric one makes parseInt throw,
			// which the catch below only logs, so nothing is pruned.
			if (!strValue.equals(""))
			{
				maxGens = Integer.parseInt(strValue);
			}
			Vector<DeleteData> vtrDelete;
	
			Vector<DeleteData> allData = new Vector<DeleteData>();
			if(vItems != null)
			{
				for(int i=0; i < vItems.size(); i++)
				{
					int type = vItems.get(i).ItemID;				
					vtrDelete = AppSettings.getDeleteGenList(type,maxGens);
					for(int j=0;j<vtrDelete.size();j++)
					{
						allData.add(vtrDelete.get(j));
					}
				}
			}
			if(allData.size() > 0)
			{
				if (!AppSettings.LOCAL_BACKUP)
	    		{
					Thread.sleep(800);
					if(getDSApi().initialize(AppSettings.IP_ADDRESS,AppSettings.PORT,false))
					{	
						getDSApi().deleteFile(allData);
					}
						
					Thread.sleep(200);
	        	}
				
				currOpProgress++;
			}
			currOpProgress = currOpTotalSteps;
		}
		catch (Exception ex)
		{
			Log.e(this.getClass().getSimpleName(), 
					ex.getStackTrace()[2].getMethodName() + "() "
							+ ex.toString());
		}			
	}

	
	/**
	 * Returns the BackupType of the first size-minus-maxGen entries, or null when there are no
	 * more than maxGen; e.g. six generations with maxGen 4 give numDel 2 and return the values of
	 * elements 0 and 1.
	 */
	private long[] computeGenerationsToDelete(int type, int maxGen)
	{
    	Vector<DSBlogInfo> v= AppSettings.getGenList(type);
    	Log.d(this.getClass().getSimpleName(), "== Generations to be deleted for data type " + type + ", computed in computeGenerationsToDelete() ==");

    	int numDel = v.size() - maxGen;
		
		if (numDel > 0)
		{
			long[] gens = new long[numDel];
			for (int i=0; i<numDel; i++)
			{
				DSBlogInfo bi = v.elementAt(i);
				gens[i] = bi.BackupType;
				Log.d(this.getClass().getSimpleName(), "Generation: " + gens[i]);
			}
			return gens;
		}
		else
		{
			Log.d(this.getClass().getSimpleName(), "Nothing to delete: maxGens=" + maxGen + " , numGens=" + v.size());
			return null;
		}
	}

	private void addBackupItems(int itemID, Vector<DataSerializer> backupData)
	{
		// Maps a selection ItemID to a new serializer for that type; ids outside 0 to 15 add
		// nothing, so that item is left out of the backup.
		switch (itemID)
		{
			case 0:
				backupData.add(new AlarmData());
				break;
				
			case 1:
				backupData.add(new BrowserData());
				break;
				
			case 2:
				backupData.add(new CallLogsData());
				break;
				
			case 3:
				backupData.add(new ContactsData());
				break;
				
			case 4:
				backupData.add(new PlaylistData());
				break;
				
			case 5:
				backupData.add(new SettingsData());
				break;
				
			case 6:
				backupData.add(new UserDictionaryData());
				break;
				
			case 7:
				backupData.add(new ImagesData());
				break;
				
			case 8:
				backupData.add(new VideosData());
				break;
				
			case 9:
				backupData.add(new UserAppsData());
				break;
				
			case 10:
				backupData.add(new SDCardFilesData());
				break;
				
			case 11:
				backupData.add(new SMSData());
				break;
				
			case 12:
				backupData.add(new MMSData());
				break;
				
			case 13:
				backupData.add(new MusicFilesData());
				break;
				
			case 14:
				backupData.add(new CalendarData());
				break;
				
			case 15:
				backupData.add(new launcherData());
				break;					
		}
	}
	
	private void restoreData(ContextWrapper cw,ArrayList<RestoreItemInfo> selectedItems)
	{		
		if(syncIfNeed())
		{	 
			currOpTotalSteps = 1;
			currOpProgress = 0;	
			//allData is used when transfering data between server 
			Vector<BackupData> allData = new Vector<BackupData>();	
			
			// Types 12, 4, 3 and 1 can arrive as several files; these counts are decremented in
			// the loop below so each such type is restored once, on its last file. E.g. two
			// type-12 files give a count of 2: the first lowers it to 1 and writes nothing, the
			// second reaches 0 and calls restore.
			int mmsFileCount = 0;	
			int playlistFileCount = 0;
			int contactFileCount = 0;
			int browserFileCount = 0;	
			// selectedItems must not be null; a missing extra throws here and is caught only by
			// onHandleIntent.
			for(int k = 0;k < selectedItems.size(); k++)
			{
				RestoreItemInfo selectedItem =selectedItems.get(k);
				BackupData bd = new BackupData();
				bd.type = selectedItem.getType();				
				bd.fileID = selectedItem.getFileId();
				bd.genID = selectedItem.getGenId();			
				allData.add(bd);				
				if(bd.type == 12)
				{
					mmsFileCount++;
				}
				if(bd.type == 4)
				{
					playlistFileCount++;
				}
				if(bd.type == 3)
				{
					contactFileCount++;
				}				
				if(bd.type == 1)
				{
					browserFileCount++;
				}
			}
			if(allData.size()==0)
			{
		        String strStatus="No generation to restore!";

				Log.e("BackgroundService", strStatus);

		        setStatus(strStatus.toLowerCase());
	
				try{Thread.sleep(200);}catch(Exception e){}
				return;
			}
				
	        boolean bReturn = false;
			
			AppSettings.addLogs(DSActivityLog.TYPE_RESTORE, 851985);
			try
			{			
				// Only the remote path can set bReturn; with LOCAL_BACKUP the check below returns
				// after the pause without writing any data.
				if(!AppSettings.LOCAL_BACKUP)
				{				
					//restore backup data from remote
					if(getDSApi().initialize(AppSettings.IP_ADDRESS,AppSettings.PORT,false))
					{	
						bReturn = getDSApi().restoreFile(allData);
					}
					
					Thread.sleep(200);
				}
				else
				{
					Thread.sleep(1500);
				}
									
				if(!bReturn)
				{
					return;
				}			
				
				
				//restore by type
				for(int j=0; j < allData.size(); j++)
				{	
					BackupData bd = new BackupData();
					bd = allData.elementAt(j);
					try
					{
						if (isCancelled)
						{
							isCancelled = false;
							setStatus("user stoped restore .");
							AppSettings.addErrLogs(917521, "");									
							return;
						}
						else
						{
							DataSerializer dsRestore = null;							
							// Every serializer visited up to and including the match gets this
							// item's aclVersion, since the assignment comes before the type check.
							for(int i = 0; i < data.size(); i++)
							{								
								DataSerializer ds = data.elementAt(i);
								ds.ACLVersion = bd.aclVersion;
								if(ds.getBackupItem() == bd.type)
								{
									dsRestore = ds;
									break;
								}								
							}
		
							if(dsRestore != null)
							{	
								dsRestore.setCompType(bd.compType);
								if(bd.type == 3)
								{
									setStatus("writing restore data ...");						
																					
									contactFileCount--;
									//contacts are restored only once, after the last contact file
									if(contactFileCount == 0)
									{
										dsRestore.restore(cw);
									}									
								}
								else if(bd.type == 9)
								{
									// Type 9 items are restored one by one with their own
									// BackupData passed in, and skipped when isExist is set.
									if(!bd.isExist)
									{									
										dsRestore.setCurrentDataInfo(bd);
										dsRestore.restore(cw);
									}
								}
								else if(bd.type == 12)
								{
									mmsFileCount--;
									if(mmsFileCount==0)
									{									
										setStatus("writing restore data ...");									
										dsRestore.restore(cw);
									}								
								}
								else if(bd.type == 4)
								{
									playlistFileCount--;
									if(playlistFileCount==0)
									{
										setStatus("writing restore data ...");
										dsRestore.restore(cw);
									}											
								}
								else if(bd.type == 1)
								{
									browserFileCount--;
									if(browserFileCount==0)
									{
										setStatus("writing restore data ...");
										dsRestore.restore(cw);
									}											
								}								
								else								
								{
									setStatus("writing restore data ...");
									dsRestore.restore(cw);
								}
							}
						}
	
					}
					catch(Exception ex)
					{	
						String strStatus = "restore " + AppSettings.DATATYPE_NAMES[bd.type]
								+ " data error occurs. ";
						String strMsg = "restore " + AppSettings.DATATYPE_NAMES[bd.type]
								+ " data failed: "
								+ ex.toString();
						errorHandle("BackgroundService", strStatus,
								917522, strMsg);						
					}
	
					currOpProgress++;
				}							
	
				String strStatus;
				// The activity-log status chooses the summary: 1 means finished with errors, 2
				// means failed, any other value success.
				if(AppSettings.getActivityLogStatus() == 1)
				{
					strStatus = "restore data finished with errors.";	
				}
				else if(AppSettings.getActivityLogStatus() == 2)
				{
					strStatus = "restore data failed.";					
				}
				else
				{
					strStatus = "restore data successful!!";					
				}
				
				setStatus(strStatus);
			}
			catch(Exception e)
			{
				Log.e("BackgroundService", "restoreData failed", e);
		        setStatus("restore data failed.");				
				AppSettings.addErrLogs(786450, e.toString());
			}						
			
			try
			{
				Thread.sleep(200);
			}
			catch(Exception e){}				
			currOpProgress = currOpTotalSteps;
		}
	}
	
	/**
	 * Writes the detail to the Android log, shows the short status and records the error id with
	 * the detail through addErrLogs.
	 */
	private void errorHandle(String funcName, String status, int errorID,
			String strMsg)
	{
		Log.e(funcName, strMsg);
		setStatus(status);
		AppSettings.addErrLogs(errorID, strMsg);		
	}
}
