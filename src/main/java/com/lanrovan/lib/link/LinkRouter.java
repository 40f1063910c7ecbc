/*
 * Routes link URLs to registered processors by scheme and host. Registration places each processor
 * either in the action table, keyed by lowercase host, or in a per-scheme map from host to
 * ProcessorGroup. In that map a null key holds the fallback for unmatched hosts, and each group
 * keeps one default processor plus processors keyed by SDK name. open lowercases the URL only to
 * choose a route, then wraps the processor's outcome in an InterceptResult; canOpen does the same
 * lookup without calling any processor. Both tables are static HashMaps shared by every caller,
 * with no locking in this class.
 */
package com.lanrovan.lib.link;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinkRouter {
	/**
	 * Lowercase scheme, then lowercase host or null for any host, then the group.
	 */
	private static HashMap<String, HashMap<String,ProcessorGroup>> schemeHandlers = new HashMap<String, HashMap<String,ProcessorGroup>>();
	/**
	 * For a matching action link, every processor in the list runs, in registration order.
	 */
	private static HashMap<String, List<LinkProcessor>> actionProcessors = new HashMap<String, List<LinkProcessor>>();

	public static void register(String assignSDK, LinkProcessor processor, String host, 
			String... scheme) {
		ensure(processor != null , "processor can't be null!");
		// An empty varargs array fails here; an array made only of empty strings fails the check
		// after the loop.
		ensure(scheme.length > 0,"scheme can't be empty!");
		boolean isHasScheme = false; 
		for (String item : scheme) {
			if(TextUtils.isEmpty(item)){
				continue;
			}
			isHasScheme = true;
			String temp = item.toLowerCase();
			// The scheme action, in any case, goes to the action table, and assignSDK is ignored.
			if(TextUtils.equals(temp, "action")){
				registerAction(processor, host);
			}else{
				registerScheme(processor, assignSDK, host, temp);				
			}
		}
		// Reached as false only when every entry was empty, so nothing was registered.
		ensure(isHasScheme, "scheme can't be empty!");
	}
	
	public static void register(LinkProcessor processor,String host, 
			String... scheme) {
			register(null, processor, host, scheme);
	}

	private static void registerScheme(LinkProcessor processor, String assignSDK,
			String host, String scheme) {
		
		HashMap<String, ProcessorGroup> schemeHandles = schemeHandlers.get(scheme);
		if(schemeHandles == null){
			schemeHandles = new HashMap<String, LinkRouter.ProcessorGroup>();
			schemeHandlers.put(scheme, schemeHandles);
		}
		// A null or empty host maps to the null key, the fallback group open uses when no exact
		// host matches.
		String s = (host == null || host.length() == 0)? null : host.toLowerCase();
		ProcessorGroup processorGather = schemeHandles.get(s);
		if(processorGather == null ){
			processorGather = new ProcessorGroup();
			schemeHandles.put(s, processorGather);
		}
		
		// Registering again for the same scheme, host and SDK replaces the earlier processor.
		processorGather.register(assignSDK,processor);
	}
	
	private static void registerAction(LinkProcessor processor,
			String host) {
		// Throws AssertionError, possibly after earlier schemes in the same register call were
		// already stored.
		ensure(!TextUtils.isEmpty(host),"host can't be empty!");
		String temp = host.toLowerCase();
		List<LinkProcessor> processors = actionProcessors.get(temp);
		if(processors == null){
			processors = new ArrayList<LinkProcessor>();
			actionProcessors.put(temp, processors);
		}
		// The same processor added twice runs twice.
		processors.add(processor);
	}

	public static boolean canOpen(String path) {
		return canOpen(path, null);
	}
	

	/**
	 * Like open, an exact host match first, then the scheme's null-host group. Any parse failure
	 * yields false.
	 */
	public static boolean canOpen(String path, String assignSDK) {
		boolean opened = false;
		if (!TextUtils.isEmpty(path)) {
			try{
				String url = path.toLowerCase();
				Uri uri = Uri.parse(url); 
				String host = uri.getHost();
				String scheme = uri.getScheme();
				// Action links only need at least one processor; assignSDK is not consulted.
				if(TextUtils.equals(scheme,"action")){
					List<LinkProcessor> processors = actionProcessors.get(host);
					if(processors != null && processors.size() > 0){
						opened = true;
					}
				}else{
					HashMap<String, ProcessorGroup> schemeHandles = schemeHandlers.get(scheme);
					// A link without a host is never openable, as in open, which rejects it.
					if(schemeHandles != null && !TextUtils.isEmpty(host)){
						ProcessorGroup processor = schemeHandles.get(host);
						if(processor == null){
							processor = schemeHandles.get(null);
						}
						opened = processor != null && processor.accepts(assignSDK);
					}
				}
			}catch(Throwable t){}
		}
		return opened;
	}
	public static InterceptResult open(Context host,String url,Object data, String assignSDK){
		InterceptResult result;
		if(TextUtils.isEmpty(url)){
			result = new InterceptResult(false,null);
		}else{
			try {
				// The lowercased URL is used only for lookup; processors still receive the
				// original url.
				String lowerUrl = url.toLowerCase();
				Uri uri = Uri.parse(lowerUrl);
				String hostName = uri.getHost();
				String scheme = uri.getScheme();
				// A missing host or scheme throws AssertionError, which the catch below turns into
				// a not-intercepted result.
				ensure(!TextUtils.isEmpty(hostName) && !TextUtils.isEmpty(scheme), "scheme and hostName can't be empty!");
				if(TextUtils.equals(scheme, "action")){
					List<LinkProcessor> processors = actionProcessors.get(hostName);
					if(processors != null && processors.size() > 0){
						for (LinkProcessor actionItem : processors) {
							// The Outcome each action processor returns is discarded, so the
							// result carries the SingletonResult default.
							actionItem.handle(host, url, data);
						}
						result = new InterceptResult(true,null);
					}else{
						result = new InterceptResult(false,null);
					}
				}else{
					HashMap<String, ProcessorGroup> schemeHandles = schemeHandlers.get(scheme);
					if(schemeHandles == null){
						result = new InterceptResult(false,null);
					}else{
						ProcessorGroup processorGather = schemeHandles.get(hostName);
						if(processorGather == null){
							// Falls back to the group registered without a host for this scheme.
							processorGather = schemeHandles.get(null);
						}
						if(processorGather == null){
							logError("no processor for link:" + url);
							result = new InterceptResult(false,null);
						}else{
							// A group that lacks the requested SDK's processor yields not
							// intercepted; there is no further fallback.
							result = processorGather.process(host, url, data, assignSDK);
						}
					}
				}
			} catch (Throwable e) {
				// Exceptions thrown inside processors are caught here as well and reported as not
				// intercepted.
				result = new InterceptResult(false,null);
			}
		}
		return result;
	}
	
	public static InterceptResult open(Context host,String url,Object data){
		return open(host, url, data,null);
	}
	
	private static void logError(String info){
		
	}
	
	/**
	 * Throws AssertionError whatever the JVM's assertion settings; register and registerAction use
	 * it to reject bad arguments.
	 */
	public static void ensure(boolean expression, String failedMessage){
		if(!expression){
			throw new AssertionError(failedMessage);
		}
	}

	/**
	 * Processors for one scheme and host: an optional default processor and per-SDK processors
	 * keyed by lowercase name.
	 */
	private static class ProcessorGroup {
		private LinkProcessor defaultProcessor;
		private HashMap<String,LinkProcessor> sdkProcessors;
		
		
		/**
		 * With no SDK, this is true only if a default processor exists; otherwise the lowercased
		 * name must have its own processor, and "default" is looked up as an ordinary key.
		 */
		public boolean accepts(String assignSDK){
			boolean opened = true;
			if(TextUtils.isEmpty(assignSDK)){
				opened = defaultProcessor != null;
			}else{
				opened = sdkProcessors!=null && sdkProcessors.size() > 0
						&& sdkProcessors.get(assignSDK.toLowerCase())!=null;
			}
			return opened;
		}
		
		public InterceptResult process(Context host, String path, Object data, String assignSDK){
			String temp = assignSDK == null? null : assignSDK.toLowerCase(); 
			InterceptResult result;
			// Example: null or "Default" uses the default processor if one exists, and "Foo" uses
			// the processor stored under foo; with no default, a null SDK looks up the null key,
			// which register never stores, so nothing intercepts.
			if((TextUtils.isEmpty(temp) 
					|| TextUtils.equals(temp, "default")) && defaultProcessor != null){
				result = new InterceptResult(true, defaultProcessor.handle(host, path, data));
			}else{
				LinkProcessor processor = null;
				if(sdkProcessors != null)
				   processor = sdkProcessors.get(temp);
				if(processor == null){
					result = new InterceptResult(false,null);
				}else{
					result = new InterceptResult(true, processor.handle(host, path, data));
				}
			}
			return result;
		}

		public void register(String assignSDK, LinkProcessor processor) {
			
			if(TextUtils.isEmpty(assignSDK)){
				defaultProcessor = processor;
			}else{
				String temp = assignSDK.toLowerCase();
				// "default", in any case, sets the default processor rather than an SDK entry.
				if(TextUtils.equals(temp, "default")){
					defaultProcessor = processor;
				}else{
					if(sdkProcessors == null){
						sdkProcessors = new HashMap<String, LinkProcessor>();
					}
					// A duplicate SDK registration only passes a message to logError; the new
					// processor still replaces the old one.
					if(sdkProcessors.get(temp) != null){
						logError("processor in SDK can't register more!");
					}
					sdkProcessors.put(temp, processor);
				}
			}
		}
		
	}
}
