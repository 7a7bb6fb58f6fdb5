/*
 * Downloads a file with GET into "<path>.download" so an interrupted download can resume. Each
 * written chunk is followed by a trailer: a verify code, the total size and the bytes written so
 * far, the last two as 8-byte big-endian longs. On the next attempt isMidFile reads that trailer,
 * and the Range header asks for the rest. When all bytes have arrived, the trailer is cut off and
 * the file is renamed to the target path. A failed request with a candidate host left is retried
 * through performCandidate; otherwise the handler gets a finish message, and didTaskFinish and
 * didProgress pass results to native code for createForJni tasks or to the Delegate.
 */
package com.pelvotia.lib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class HttpDownloadTask extends HttpTask{

	public	interface					Delegate
										{
											public void			didComlection(HttpDownloadTask task, HttpResponse response, HttpError error);
											public void 		didProgress(HttpDownloadTask task, long percent, long total);
										}

	private	static final long			serialVersionUID = 1L;
	/**
	 * Marker whose presence at the start of the trailer identifies a partial file written by this
	 * class.
	 */
	protected static byte[]				VerifyCode = {98,111,121,105};
	/**
	 * 4 + 8 + 8 = 20 trailer bytes.
	 */
	protected static int				FileTailLength = VerifyCode.length + 8 + 8; // verifyCode + totalBytes + writedBytes

	protected Delegate					m_delegate;

	protected String					m_filePath = "";
	protected String					m_fileName = "";
	protected String					m_midFileName = "";
	protected String					m_midFilePath = "";
	protected long						m_totalBytes = 0;
	protected long						m_writedBytes = 0;
	/**
	 * Last reported whole percent, compared in caculProcess to limit progress messages.
	 */
	protected int						m_curProcess = 0;
	/**
	 * Guards initNamesAndPaths so a retry through performCandidate does not add the ".download"
	 * suffix a second time.
	 */
	protected boolean					m_isPathInit = false;

	/**
	 * Opened lazily by the first readData write and closed at the end of perform.
	 */
	protected RandomAccessFile			m_midFile = null;

	public	static HttpDownloadTask		createForJni(String path)
										{
											HttpDownloadTask task = new HttpDownloadTask();
											task.setSavePath(path);
											task.setIsForJni(true);

											return task;
										}

	public	void						setSavePath(String path) { m_filePath = path; }
	public	String						getSavePath() { return m_filePath; }
	public	String						getFileName() { return m_fileName; }

	public	void						setDelegate(Delegate delegate) { m_delegate = delegate; }

	public	void						perform()
										{
											// Reset per attempt; the error is set again when this
											// attempt fails, the candidate flag only when a
											// candidate host remains too.
											m_usingCandidate = false;
											m_error = null;

											// Fails only for a null path. In that case no request
											// is made, but the finish message is still sent below.
											if (initNamesAndPaths())
											{
												// When the partial file is valid, isMidFile has
												// already loaded m_totalBytes and m_writedBytes,
												// which the Range header and the size check depend
												// on.
												clearInterferenceFile();

												JavaHttp javaHttp = getJavaHttp();
												HttpRequest request = this.getRequest();

												request.setHttpMethod("GET");

												/*
													HTTP协议使用RANGE参数组合一起使用，达到实现分块(chunked)读取数据的目的
													格式：Range:bytes=start-end
													举例： 
													1. 第1个500byte：Range: bytes=0-499 
													2. 第2个500byte：Range: bytes=500-999 
													3. 最后500byte：Range: bytes=-500 
													4. 第500byte以后：Range: bytes=500- 
													5. 第1个byte和最后1个byte：Range: bytes=0-0,-1 
													6. 同时指定几个range：Range: bytes=500-600,601-999 
												 */
												
												String range = "bytes=" + m_writedBytes + "-";
												// For example, 0 bytes written gives "bytes=0-" and
												// 5000 gives "bytes=5000-".
												request.setHttpHeader("Range", range);

												if (javaHttp.startRequest())
												{
													if (!javaHttp.queryResponse())
													{
														String candidate = m_request.currentCandidate();
														if (m_error != null &&
															candidate != null &&
															!candidate.isEmpty())
														{
															String url = m_request.getCurrentURL();
															if (url == null)
																url = m_request.getURL();

															int iStart = 7;
															if (url.indexOf("https://") == 0)
															{
																iStart = 8;
															}

															if (iStart != url.indexOf(candidate))
																m_usingCandidate = true;
														}
													}
													else
													{
														if (adjustFilesizeFromResponse())
														{
															readData(javaHttp);
														}
													}
												}

												javaHttp.disconnect();
											}

											try
											{
												if (m_midFile != null)
													m_midFile.close();
											}
											catch (IOException e)
											{
												recordHttpError(e);
											}

											// The retry calls perform again recursively, so only
											// the last attempt in the chain sends the finish
											// message.
											if (m_usingCandidate)
											{
												performCandidate();
											}
											else
											{
												HttpSessionHandler handler = this.getHandler();
												handler.sendFinishMsg(this);
											}
										}

	protected void						performCandidate()
										{
											String candidate = m_request.currentCandidate();
											String url = m_request.getURL();

											String scheme = "http://";
											if (url.indexOf("https://") == 0)
												scheme = "https://";

											int iStart = scheme.length();
											int iLen = url.indexOf("/", iStart);
											String newUrl = scheme + candidate;
											if (-1 != iLen)
												newUrl += url.substring(iLen);
											m_request.setCurrentURL(newUrl);

											m_request.nextCandidate();

											perform();
										}

	public	void 						readData(JavaHttp javaHttp)
										{
											// 8192 data bytes plus room for the trailer, so
											// appendTail can place the trailer right after the
											// data and one write stores both.
											byte[] cache = new byte[FileTailLength + 8192];

											while (true)
											{
												int readSize = javaHttp.readData(cache, 8192);
												if (readSize <= 0) break;

												try
												{
													if (m_midFile == null)
														m_midFile = new RandomAccessFile(m_midFilePath, "rw");

													// Seeking to the written count overwrites the
													// previous trailer with new data, so the file always
													// holds the data followed by one trailer, with
													// length = written + 20.
													m_midFile.seek(m_writedBytes);

													// Counted before appendTail so the trailer records
													// the bytes including this chunk.
													m_writedBytes += readSize;
													appendTail(cache, readSize);

													m_midFile.write(cache, 0, readSize + FileTailLength);

													caculProcess();
												}
												catch (FileNotFoundException e)
												{
													recordHttpError(e);
													return;
												}
												catch (IOException e)
												{
													recordHttpError(e);
													return;
												}
											}

											// Reached only when the stream reports no more data;
											// write errors return earlier without finishing.
											endDownload();
										}

	protected boolean					initNamesAndPaths()
										{
											if (m_filePath == null)
											{
												recordHttpError(-1, "File path is null");
												return false;
											}

											if (m_isPathInit) return true;

											// "C:\d\a.zip" becomes "C:/d/a.zip", with name "a.zip"
											// and partial path "C:/d/a.zip.download". A path with
											// no slash leaves the name empty, so the partial name
											// becomes ".download".
											m_filePath = m_filePath.replace("\\", "/");

											int pos = m_filePath.lastIndexOf("/");
											if (-1 != pos)
												m_fileName = m_filePath.substring(pos + 1);

											m_midFileName += m_fileName + ".download";
											m_midFilePath += m_filePath + ".download";

											m_isPathInit = true;
											return true;
										}

	protected void						clearInterferenceFile()
										{
											if (m_filePath == null) return;

											File file = new File(m_filePath);
											if (file.exists())
												file.delete();

											// Checking the partial file also loads its counters;
											// only an invalid partial file is deleted.
											if (!isMidFile(m_midFilePath))
											{
												file = new File(m_midFilePath);
												if (file.exists())
													file.delete();
											}
										}

	/**
	 * A partial file is valid when it holds at least 20 bytes, its tail starts with the verify
	 * code, written < total, and written equals size − 20. Example: a size of 1020 with a trailer
	 * of total 5000 and written 1000 is valid and resumes at 1000. Any failed check resets both
	 * counters to 0.
	 */
	protected boolean					isMidFile(String path)
										{
											try
											{
												RandomAccessFile file = new RandomAccessFile(path, "r");
												long size = file.length();

												boolean result = size >= FileTailLength;
												if (result)
												{
													file.seek(size - FileTailLength);

													byte[] cache = new byte[FileTailLength];
													file.read(cache);

													result = hasVerifyCode(cache);
													if (result)
													{
														m_totalBytes = getTotalBytes(cache);
														m_writedBytes = getWritedBytes(cache);

														result = m_writedBytes < m_totalBytes;
														if (result)
															result = m_writedBytes == size - FileTailLength;
													}
												}

												if (!result)
												{
													m_totalBytes = 0;
													m_writedBytes = 0;
												}

												file.close();
												return result;
											}
											catch (FileNotFoundException e)
											{
												m_totalBytes = 0;
												m_writedBytes = 0;
											}
											catch (IOException e) {}

											return false;
										}

	protected boolean					hasVerifyCode(byte[] cache)
										{
											// ByteBuffer.equals compares only the remaining bytes,
											// so just the first VerifyCode.length bytes of the
											// tail are checked.
											ByteBuffer buffer = ByteBuffer.wrap(cache, 0, VerifyCode.length);
											return buffer.equals(ByteBuffer.wrap(VerifyCode));
										}

	protected long						getTotalBytes(byte[] cache)
										{
											ByteBuffer buffer = ByteBuffer.wrap(cache, VerifyCode.length, 8);
											// ByteBuffer reads big-endian by default, matching the
											// putLong calls in appendTail.
											return buffer.getLong();
										}

	protected long						getWritedBytes(byte[] cache)
										{
											int offset = VerifyCode.length + 8;
											ByteBuffer buffer = ByteBuffer.wrap(cache, offset, 8);
											return buffer.getLong();
										}

	/**
	 * offset is the number of data bytes in cache, so the trailer starts right after the data.
	 */
	protected void						appendTail(byte[] cache, int offset)
										{
											System.arraycopy(VerifyCode, 0, cache, offset, VerifyCode.length);

											ByteBuffer buffer = ByteBuffer.allocate(8);
											buffer.putLong(m_totalBytes);
											System.arraycopy(buffer.array(), 0, cache, offset + VerifyCode.length, 8);

											buffer = ByteBuffer.allocate(8);
											buffer.putLong(m_writedBytes);
											System.arraycopy(buffer.array(), 0, cache, offset + VerifyCode.length + 8, 8);
										}

	protected boolean					adjustFilesizeFromResponse()
										{
											HttpResponse resp = this.getResponse();

											int code = resp.getStatusCode();
											// Only 200 and 206 are accepted. A 416 deletes the
											// partial file, so the next attempt finds no valid
											// partial file and starts from zero.
											if (code != 200 && code != 206)
											{
												if (code == 416)
												{
													File file = new File(m_midFilePath);
													if (file.exists())
														file.delete();
												}

												recordHttpError(code, resp.getDescription());
												return false;
											}

											long number = 0;
											if (code == 206)
											{
												String str = resp.getHttpHeader("Content-Range");
												if (str == null)
												{
													recordHttpError(-1, "Content-Range is null");
													return false;
												}

												// "bytes 0-499/1234" splits into ["bytes 0-499",
												// "1234"], giving a total of 1234.
												String[] array = str.split("/");
												if (array.length != 2)
												{
													recordHttpError(-1, "Content-Range is null");
													return false;
												}

												number = Long.parseLong(array[1]);
											}
											else
											{
												String length = resp.getHttpHeader("Content-Length");
												if (length == null || length.equals(""))
												{
													recordHttpError(-1, "Content-Length is null");
													return false;
												}

												number = Long.parseLong(length);
											}

											// A 200 carries the whole body, and a size different
											// from the one in the trailer means the resource
											// differs, so the partial data is discarded and
											// writing restarts at zero.
											if (code == 200 || number != m_totalBytes)
											{
												File file = new File(m_midFilePath);
												// The written count is reset only when the file
												// exists; without it, isMidFile has already left the
												// count at 0.
												if (file.exists())
												{
													m_writedBytes = 0;
													file.delete();
												}

												m_totalBytes = number;
											}

											// With a total of 0, 0/0 is NaN in double arithmetic,
											// and the cast turns it into 0 percent.
											caculProcess();

											return true;
										}

	protected void						endDownload()
										{
											try
											{
												if (m_writedBytes == m_totalBytes)
												{
													if (m_midFile != null)
													{
														// Cuts off the 20-byte trailer, so a 5020-byte file
														// with 5000 bytes written becomes 5000 bytes long.
														m_midFile.setLength(m_totalBytes);
														m_midFile.close();
													}

													File oldFile = new File(m_midFilePath);
													File newFile = new File(m_filePath);

													boolean result = oldFile.renameTo(newFile);
													if (!result)
														recordHttpError(-1, "File rename failed");
												}
												else
												{
													// Any shortfall, for example 3000 of 5000 bytes, is
													// reported as a disconnect.
													recordHttpError(-1, "Server disconnect");
												}
											}
											catch (IOException e)
											{
												recordHttpError(e);
											}
										}

	protected void 						caculProcess()
										{
											synchronized (this)
											{
												// 2500 of 5000 bytes gives 50. A message is sent
												// only when the whole percent changes, and it
												// carries byte counts, not the percent.
												int percent = (int)((double)m_writedBytes / m_totalBytes * 100);
												if (percent != m_curProcess)
												{
													m_curProcess = percent;
													HttpSessionHandler handler = this.getHandler();
													handler.sendProgressMsg(this, m_writedBytes, m_totalBytes);
												}
											}
										}

	public	void						didCancel()
										{
											synchronized (this)
											{
												// After this, the callbacks below report nowhere.
												// Both run under the same lock, so a cancel cannot
												// interleave with a callback.
												m_delegate = null;
												m_isForJni = false;
											}
										}

	@Override
	public	void						didTaskFinish() 
										{ 
											synchronized (this)
											{
												if (m_isForJni)
												{
													didNativeComlection(m_taskId, m_response, m_error);
												}
												else
												{
													if (m_delegate != null)
														m_delegate.didComlection(this, m_response, m_error);
												}
											}
										}

	public	void						didProgress(long percent, long total) 
										{ 
											synchronized (this)
											{
												if (m_isForJni)
												{
													didNativeProgress(m_taskId, percent, total);
												}
												else
												{
													if (m_delegate != null)
														m_delegate.didProgress(this, percent, total);
												}
											}
										}

	/**
	 * Native callbacks, identified by m_taskId, used when the task came from createForJni.
	 */
	protected static native void		didNativeComlection(int taskId, HttpResponse response, HttpError error);
	protected static native void 		didNativeProgress(int taskId, long percent, long total);
}
