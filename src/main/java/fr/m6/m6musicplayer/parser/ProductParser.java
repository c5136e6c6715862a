/*
 * Reads a video product description from XML with a pull parser, walking nested loops that each
 * run until their own end tag. A catalog element creates the product, and its genre, name,
 * chapters, duration, stream URL and eStat tag are filled in as their tags appear. Base URLs and
 * genre lookups come from the app launch configuration fetched once in the constructor. Chapter
 * start times are shifted by an offset the caller supplies. Null is returned when no catalog
 * element appears.
 */
package fr.m6.m6musicplayer.parser;

import android.content.Context;

import com.sollevia.m6.data.rating.CsaContentRating;

import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.model.AppLaunch;
import fr.m6.m6musicplayer.model.Chapter;
import fr.m6.m6musicplayer.model.EStatTag;
import fr.m6.m6musicplayer.model.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductParser extends AbstractPullParser<Product> {

	private static final String VIDEO_FORMAT = "%s/%s";

	private Context mContext;

	/**
	 * Subtracted from each chapter's tcIn value, with results below zero clamped to 0.
	 */
	private long mChapterStartTimeOffset;
	
	private AppLaunch mAppLaunch;

	public ProductParser(Context context, long chapterStartTimeOffset) {
		super();
		mContext = context;
		mChapterStartTimeOffset = chapterStartTimeOffset;
		// Fetched only once, so later changes to the configuration do not reach this parser.
		mAppLaunch = AppLaunchManager.getInstance().getAppLaunch(mContext);
	}

	@Override
	protected Product parse(XmlPullParser parser) throws Exception {
		Product product = null;
		
		while (!isEndDocument()) {
			if (isStartTag("catalog")) {
				product = new Product();
				
				while (!isNextEndTag("catalog")) {
					if (isStartTag("category")) {
						while (!isNextEndTag("category")) {
							if (isStartTag("categoryItem")) {
								while (!isNextEndTag("categoryItem")) {
									if (isStartTag("idGnr")) {
										long genreId = this.readNextTextAsLong();
										// Each idGnr overwrites the genre, so the last one read
										// inside the category wins.
										product.setGenreType(mAppLaunch.getGenreType(genreId));
									}
								}
							}
						}
					} else if (isStartTag("clpName")) {
						product.setName(this.readNextTextAsString());
					} else if (isStartTag("chapter")) {
						product.setChapters(parseChapters());
					} else if (isStartTag("duration")) {
						product.setDuration(this.readNextTextAsInt());
					} else if (isStartTag("asset")) {
						while (!isNextEndTag("asset")) {
							if (isStartTag("assetItem")) {
								// Stop reading the asset item once its eStat tag has been read
								boolean foundEStatTag = false;
								
								// Once estat has been read, this loop stops; the remaining
								// children of that item are passed over by the asset loop, which
								// reacts only to new assetItem start tags.
								while (!isNextEndTag("assetItem") && !foundEStatTag) {
									if (isStartTag("url")) {
										// Joins the video base URL and the relative path with a
										// slash, then rewrites "-and.m3u8" as "_and.m3u8", so a
										// path "clip-and.m3u8" ends as "clip_and.m3u8" after the
										// base.
										String url = String.format(VIDEO_FORMAT, this.mAppLaunch.getVideoBaseUrl(),
												this.readNextTextAsString()).replace("-and.m3u8", "_and.m3u8");
										product.setVideoUrl(url);
									} else if (isStartTag("estat")) {
										foundEStatTag = true;
										EStatTag eStatTag = new EStatTag();
										while (!isNextEndTag("estat")) {
											if (isStartTag("nv1")) {
												eStatTag.setLevel1(this.readNextTextAsString());
											} else if (isStartTag("nv2")) {
												eStatTag.setLevel2(this.readNextTextAsString());
											} else if (isStartTag("nv3")) {
												eStatTag.setLevel3(this.readNextTextAsString());
											} else if (isStartTag("nv4")) {
												eStatTag.setLevel4(this.readNextTextAsString());
											} else if (isStartTag("nv5")) {
												eStatTag.setLevel5(this.readNextTextAsString());
											} else if (isStartTag("gnr")) {
												eStatTag.setVideoType(this.readNextTextAsString());
                                            } else if (isStartTag("flux")) {
                                                eStatTag.setStream(this.readNextTextAsString());
											}
										}
										product.setEStatTag(eStatTag);
									}
								}
							}
						}
					}
				}
			}
			// Advances the outer loop through tags outside catalog until the document ends.
			parser.next();
		}
		return product;
	}
	
	private List<Chapter> parseChapters() throws XmlPullParserException, IOException {
		List<Chapter> chapters = new ArrayList<Chapter>();
		while (!this.isNextEndTag("chapter")) {
			if (this.isStartTag("chapterItem")) {
				Chapter chapter = new Chapter();
				while (!this.isNextEndTag("chapterItem")) {
					if (this.isStartTag("title")) {
						chapter.setTitle(readNextTextAsString());
					} else if (this.isStartTag("singer")) {
						chapter.setSinger(readNextTextAsString());
					} else if (this.isStartTag("tcIn")) {
						long position = this.readNextTextAsLong();
                        position = position - mChapterStartTimeOffset;
                        
						// For example, with an offset of 30 a tcIn of 120 gives 90, while a tcIn
						// of 10 gives -20, which is clamped to 0.
						chapter.setPosition((position < 0) ? 0 : position);
					} else if (this.isStartTag("img")) {
						while(!this.isNextEndTag("img")) {
							if (this.isStartTag("vignette")) {
								chapter.setImagePath(readNextTextAsString());
							}
						}
					} else if (this.isStartTag("csa")) {
						// When the csa text is not an integer, the rating falls back to this value
						// of 1.
						int contentRatingCsa = 1;
						try {
							contentRatingCsa = this.readNextTextAsInt();
						} catch (NumberFormatException e) {
							// We do nothing.
						}
						chapter.setContentRating(CsaContentRating.parse(contentRatingCsa));
					}
				}
				// A chapter is added even when none of its child tags were recognised, leaving its
				// fields at their defaults.
				chapters.add(chapter);	
			}
		}
		return chapters;
	}
}
