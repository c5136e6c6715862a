package fr.m6.m6musicplayer.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.sollevia.m6.data.rating.CsaContentRating;

import fr.m6.m6musicplayer.helper.CatalogUpdateHelper;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.model.AppLaunchChannel;
import fr.m6.m6musicplayer.model.Catalog;
import fr.m6.m6musicplayer.model.Genre;
import fr.m6.m6musicplayer.model.PlayableItem;
import fr.m6.m6musicplayer.model.Program;
import fr.m6.m6musicplayer.util.TextUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a Catalog from the genre, program and clip lists, then links programs to genres and
 * related clips. Channel order, genre types and the image base URL come from the AppLaunch held by
 * AppLaunchManager.
 */
public class CatalogParser extends AbstractPullParser<Catalog> {

	// Defines
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final String IMAGE_FORMAT = "%s/%s";
	/**
	 * Cap on related ids per program, counting both clip-list ids and same-genre filler.
	 */
	private static final int MAX_RELATED_PROGRAMS = 12;

	// Members
	private Context mContext;
	private List<Genre> mGenres;
	private LongSparseArray<List<Program>> mGenreProgramsMap;
	private LongSparseArray<List<Long>> mRelatedProgramsIdsMap;
	private HashMap<Long, PlayableItem> mRelatedProgramsMap;
	private LongSparseArray<CsaContentRating> mProgramCsaMap;

	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public CatalogParser(Context context) {
		mContext = context;
		mGenres = new ArrayList<Genre>();
		mGenreProgramsMap = new LongSparseArray<List<Program>>();
		mRelatedProgramsIdsMap = new LongSparseArray<List<Long>>();
		mRelatedProgramsMap = new HashMap<Long, PlayableItem>();
		mProgramCsaMap = new LongSparseArray<CsaContentRating>();
	}

	@Override
	protected Catalog parse(XmlPullParser parser) throws Exception {
		// The document must contain a catalog element; if none appears, this stays null and
		// setGenres below throws NullPointerException.
		Catalog catalog = null;

		while (!isEndDocument()) {
			if (isStartTag("catalog")) {
				catalog = new Catalog();
				while (!isNextEndTag("catalog")) {
					if (isStartTag("service")) {
						while (!isNextEndTag("service")) {
							if (isStartTag("serviceItem")) {
								while (!isNextEndTag("serviceItem")) {
									if (isStartTag("generatedDate")) {
										// When no update is needed, returns with only the last
										// update date set, leaving genres and programs unset.
										Date lastUpdateDate = DATE_FORMAT.parse(readNextTextAsString());
										catalog.setLastUpdateDate(lastUpdateDate);
										
										// Check if update is needed
										if (!CatalogUpdateHelper.isUpdateNeeded(mContext, lastUpdateDate.getTime())) {
											// No need to process the whole catalog
											return catalog;
										}
									}
								}
							}
						}

					} else if (isStartTag("gnrList")) {
						parseGenres(parser);

					} else if (isStartTag("pgmList")) {
						parsePrograms(parser);

					} else if (isStartTag("clpList")) {
						parseClipListItems(parser);
					}
				}
			}

			parser.next();
		}
		
		// Post-processing: merge each genre with its programs
		mergeGenresWithPrograms();
		
		// Sort them
		Collections.sort(mGenres);
		
		// Merge the genres with our own genre type
		mergeGenresWithGenreType();
		
		// Attach genres to catalog
		catalog.setGenres(mGenres);
		
		// Flatten into a Map of programs
		for (int i = 0, len = mGenreProgramsMap.size(); i < len; ++i) {
			// Related filler for each program comes only from programs of its own genre.
			List<Program> programs = mGenreProgramsMap.valueAt(i);
			
			for (Program program : programs) {
				catalog.putProgram(program.getClipId(), program);
				
				// Ratings come from clpList items keyed by clip id, so a program gets one only if
				// a clip item shares its clip id.
				CsaContentRating csaContentRating = mProgramCsaMap.get(program.getClipId());
				if (csaContentRating != null) {
					program.setCsaContentRating(csaContentRating);
				}
				
				// Set related programs
				setRelatedPrograms(program, programs, 0);
			}
		}
		
		// And flatten into a Map of clips
		catalog.setRelatedProgramsMap(mRelatedProgramsMap);

		return catalog;
	}
	
	/**
	 * Recursively set the related programs depending on the provided list, more precisely:
	 * <ul>
	 * <li>If a relatedProgramsIdsMap exists for the program, then set as related programs the ones found in the relatedPrograms Map
	 * <li>Then complete with the other programs of the list.
	 * </ul>
	 * 
	 * @param program the program we want to get related programs
	 * @param programs the list of programs
	 * @param depth the recursion depth
	 */
	private void setRelatedPrograms(PlayableItem program, List<Program> programs, int depth) {
		// Retrieve related programs found in Xml
		List<Long> relatedProgramIds = mRelatedProgramsIdsMap.get(program.getClipId());

		// Final array list of related programs
		ArrayList<Long> relatedClipIds = new ArrayList<Long>();
		
		if (relatedProgramIds != null) {			
			// Retrieve programs themselves in order to add them to final list along with their sub-programs
			for (Long relatedProgramId : relatedProgramIds) {
				PlayableItem relatedProgram = mRelatedProgramsMap.get(relatedProgramId);
				// Skips unknown ids and the program itself, and stops at MAX_RELATED_PROGRAMS.
				// Each accepted clip takes the program's genre type, replacing any set from its
				// own idGnr.
				if (relatedProgram != null && !relatedProgram.equals(program) && relatedClipIds.size() < MAX_RELATED_PROGRAMS) {
					relatedProgram.setGenreType(program.getGenreType());
					relatedClipIds.add(relatedProgram.getClipId());

					// Recursive call only of it is the first depth
					if (depth == 0) {
						setRelatedPrograms(relatedProgram, programs, depth+1);
					}
				}
			}
		}
		
		// Append the other programs if needed
		for (Program relatedProgram : programs) {
			// Fills the remaining slots with the other programs of the genre, in list order. For
			// example, 3 related clips plus a genre of 20 programs give 3 + 9 = 12 ids.
			if (!relatedProgram.equals(program) && relatedClipIds.size() < MAX_RELATED_PROGRAMS) {
				relatedClipIds.add(relatedProgram.getClipId());
			}
		}
		
		// Set the list!
		program.setRelatedProgramIds(relatedClipIds);
	}
	
	/**
	 * Merge the parsed genres with the genres types in the AppLaunch feed (M6 WebServices).
	 */
	private void mergeGenresWithGenreType() {		
		for (Genre genre : mGenres) {
			// Genres with no matching channel keep their default genre type.
			AppLaunchChannel channel = AppLaunchManager.getInstance().getAppLaunch(mContext).getAppLaunchChannelMap().get(genre.getId());
			if (channel != null) {
				genre.setGenreType(channel.getGenreType());
			}
		}
	}
	
	/**
	 * Parse the genres list
	 * 
	 * @param parser the parser to work with
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parseGenres(XmlPullParser parser) throws XmlPullParserException, IOException {
		while (!isNextEndTag("gnrList")) {
			if (isStartTag("gnrListItem")) {
				Genre genre = new Genre();
				
				// Set genre id
				genre.setId(parseLongAttribute(parser, "id"));
				
				while (!isNextEndTag("gnrListItem")) {
					if (isStartTag("name")) {
						genre.setName(readNextTextAsString());
					}
				}
				
				// Order comes from the AppLaunch channel map keyed by genre id. It drives the
				// genre sort after parsing.
				AppLaunchChannel channel = AppLaunchManager.getInstance().getAppLaunch(mContext).getAppLaunchChannelMap().get(genre.getId());
				if (channel != null) {
					genre.setOrder(channel.getOrder());
				}
				
				mGenres.add(genre);
			}
		}
	}

	/**	
	 * Parse the programs list
	 * 
	 * @param parser the parser to work with
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parsePrograms(XmlPullParser parser) throws XmlPullParserException, IOException {
		while (!isNextEndTag("pgmList")) {
			if (isStartTag("pgmListItem")) {
				Program program = new Program();
				long genreId = BaseParser.DEFAULT_LONG_VALUE;
				
				while (!isNextEndTag("pgmListItem")) {
					if (isStartTag("idGnr")) {
						genreId = readNextTextAsLong();
						
						// Update program's genre type
						program.setGenreType(AppLaunchManager.getInstance().getAppLaunch(mContext).getGenreType(genreId));
					
					} else if (isStartTag("name")) {
						program.setName(TextUtils.trim(readNextTextAsString()));

					} else if (isStartTag("img")) {
						while (!isNextEndTag("img")) {
							if (isStartTag("vignette_big")) {								
								// Joins base and name with "/": base "b" and "a.jpg" give
								// "b/a.jpg".
								program.setSmallImageUrl(String.format(IMAGE_FORMAT, AppLaunchManager.getInstance().getAppLaunch(
										mContext).getImagesBaseUrl(), readNextTextAsString()));
							
							} else if (isStartTag("mea")) {								
								program.setBigImageUrl(String.format(IMAGE_FORMAT, AppLaunchManager.getInstance().getAppLaunch(
										mContext).getImagesBaseUrl(), readNextTextAsString()));
							}
						}

					} else if (isStartTag("prio")) {
						program.setOrder(readNextTextAsInt());
						
					} else if (isStartTag("publiDate")) {
						try {
							program.setPublicationDate(DATE_FORMAT.parse(readNextTextAsString()));
						} catch (ParseException e) {
							e.printStackTrace();
						}

					} else if (isStartTag("area")) {
						boolean areaFound = false;
						
						// Only the first value is read. Any later values are passed over by the
						// enclosing pgmListItem loop.
						while (!isNextEndTag("area") && !areaFound) {
							int area = readNextTextAsInt();
							
							// Keep only the first area
							areaFound = true;
							program.setArea(area);
						}

					} else if (isStartTag("clpList")) {
						while (!isNextEndTag("clpList")) {
							if (isStartTag("vi")) {
								// The first id in vi is the program's own clip id; the rest are
								// related. For example, ids 10, 11, 12 give clip id 10 and related
								// [11, 12].
								int counter = 0;
								List<Long> relatedClipIds = new ArrayList<Long>();
								
								// Parse clip ids
								while (!isNextEndTag("vi")) {
									long clipId = readNextTextAsLong();
									
									if (counter == 0) {
										// The parent program's clip id
										program.setClipId(clipId);
									} else {
										// A related program's clip id
										relatedClipIds.add(clipId);
									}
									
									counter++;
								}
								
								// Add pair (program, list of related programs ids) to map
								mRelatedProgramsIdsMap.put(program.getClipId(), relatedClipIds);
							}
						}
					}
				}
				
				// Programs without idGnr, or with genre 0, are dropped. They appear in no genre
				// and not in the catalog's program map.
				if (genreId != BaseParser.DEFAULT_LONG_VALUE && genreId != 0) {
					addProgram(genreId, program);
				}
			}
		}
	}
	
	/**
	 * Parse the list of clips
	 * 
	 * @param parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parseClipListItems(XmlPullParser parser) throws XmlPullParserException, IOException {
		while (!isNextEndTag("clpList")) {
			if (isStartTag("clpListItem")) {
				PlayableItem playableItem = new PlayableItem();
				
				// Get clip id
				long clipId = Long.parseLong(parser.getAttributeValue("", "id"));
				playableItem.setClipId(clipId);
				
				while (!isNextEndTag("clpListItem")) {
					if (isStartTag("csa")) {
						// Ratings are stored by clip id and attached to programs only after
						// parsing.
						mProgramCsaMap.put(clipId, CsaContentRating.parse(readNextTextAsInt()));

					} else if (isStartTag("pdtName")) {
						playableItem.setName(readNextTextAsString());
					
					} else if (isStartTag("pdtName")) {
						playableItem.setName(readNextTextAsString());
					
					} else if (isStartTag("img")) {
						while (!isNextEndTag("img")) {
							if (isStartTag("vignette")) {
								playableItem.setSmallImageUrl(String.format(IMAGE_FORMAT, AppLaunchManager.getInstance().getAppLaunch(
										mContext).getImagesBaseUrl(), readNextTextAsString()));
							}
						}
						
					} else if (isStartTag("idGnr")) {
						long genreId = readNextTextAsLong();
						
						// Update clip's genre type
						playableItem.setGenreType(AppLaunchManager.getInstance().getAppLaunch(mContext).getGenreType(genreId));
						
					}
				}
				
				// A later clip with the same id replaces the earlier one.
				mRelatedProgramsMap.put(clipId, playableItem);
			}
		}
	}
	
	/**
	 * Adds a program 
	 * @param genreId
	 * @param program
	 */
	private void addProgram(long genreId, Program program) {
		// Creates the list on a genre's first program. Programs keep document order until
		// mergeGenresWithPrograms sorts them.
		if (mGenreProgramsMap.get(genreId) == null) {
			mGenreProgramsMap.put(genreId, new ArrayList<Program>());
		}
		
		mGenreProgramsMap.get(genreId).add(program);
	}
	
	/**
	 * Links parsed programs with their associated genre.
	 */
	private void mergeGenresWithPrograms() {
		// For every Genre, look for the programs
		for (Genre genre : mGenres) {
			// Retrieve related programs
			List<Program> programs = mGenreProgramsMap.get(genre.getId());
			if (programs != null) {
				// Sorts in place, which also reorders the list in mGenreProgramsMap, so related
				// filler later follows this order.
				Collections.sort(programs, new Program.DateNameComparator());
				genre.setPrograms(programs);
			}
		}
	}
	
	/**
	 * Get a long attribute.
	 * @param parser
	 * @param attribute
	 * @return Long or BaseParser.DEFAULT_LONG_VALUE in case of error.
	 */
	private long parseLongAttribute(XmlPullParser parser, String attribute) {
		long longValue = BaseParser.DEFAULT_LONG_VALUE;
		try {
			// A missing attribute yields null, which Long.parseLong rejects with
			// NumberFormatException, giving -1.
			longValue = Long.parseLong(parser.getAttributeValue(null, attribute));
		} catch (NumberFormatException e) {
			// Will default to -1
		}
		return longValue;
	}

}
