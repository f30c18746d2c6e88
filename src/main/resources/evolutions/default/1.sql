# --- !Ups

CREATE TABLE pluviometers (id serial PRIMARY KEY, code varchar, name varchar, x double precision, y double precision,
  projection integer, contactCode integer);
CREATE TABLE station_networks (stationType varchar NOT NULL, idStation integer NOT NULL, idNetwork integer NOT NULL);
CREATE TABLE station_contributors (stationType varchar NOT NULL, idStation integer NOT NULL, idContributor integer NOT NULL);
CREATE TABLE users (login varchar PRIMARY KEY, admin boolean NOT NULL DEFAULT false);
CREATE TABLE user_stations (login varchar NOT NULL, stationType varchar NOT NULL, idStation integer NOT NULL);
CREATE TABLE pluviometry_events (id serial PRIMARY KEY, stationId integer NOT NULL, date timestamp, eventType varchar,
  comment text, updateLogin varchar);
CREATE TABLE campaign_stations (idCampaign integer NOT NULL, idStation integer NOT NULL);
CREATE TABLE station_thresholds (id serial PRIMARY KEY, stationType varchar NOT NULL, stationId integer NOT NULL,
  name varchar, value double precision, isOverrunThreshold varchar, color varchar, htmlColor varchar);
CREATE TABLE parameters (parameter varchar PRIMARY KEY, value varchar);
CREATE TABLE pluviometry_data_types (id integer PRIMARY KEY, label varchar NOT NULL, unit varchar);
INSERT INTO pluviometry_data_types VALUES (1, 'Pluie', 'mm'), (2, 'ETP', 'mm'), (3, 'Pluie efficace', 'mm');

CREATE TABLE chroniques_pluvio (codepluviometre integer NOT NULL, typeid integer NOT NULL, datemesure timestamp NOT NULL,
  valeurmesure double precision, valeurmesurecorrigee double precision, modemesure integer, statutmesure integer,
  qualificationmesure integer, naturemesure integer, pointinitial integer, coderesponsablevalidation varchar,
  codegestionnaire integer, codeproducteur integer, jobexecutionid integer, datecreation timestamp, datemaj timestamp,
  loginmaj varchar, codepoint integer NOT NULL DEFAULT 1, PRIMARY KEY (codepluviometre, typeid, datemesure, codepoint));
CREATE TABLE normales_pluvio (codepluviometre integer, mois integer, valeur double precision, titre varchar,
  etp double precision, pluieefficace double precision, PRIMARY KEY (codepluviometre, mois));
CREATE TABLE iaeau_modeles (idmodele serial PRIMARY KEY, codestation integer NOT NULL, nom varchar, typemodele varchar,
  horizon integer, parametres text);
CREATE TABLE iaeau_mesures (idmodele integer NOT NULL, datecalcul timestamp NOT NULL, datemesure timestamp NOT NULL,
  horizon integer NOT NULL, valeur double precision);

